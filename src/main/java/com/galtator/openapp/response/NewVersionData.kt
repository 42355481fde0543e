/*
 * Version payload in which releaseDate and versionCode default to zero and the other fields may be
 * null.
 */
package com.galtator.openapp.response

data class NewVersionData(
    val changelog: String?,
    val downloadUrl: String?,
    val releaseDate: Long = 0L,
    val routeUri: String?,
    val versionCode: Int = 0,
    val versionName: String?
)
