/*
 * Configuration payload whose list and four string fields may each be null.
 */
package com.galtator.openapp.response

data class AppConfigData(
    val appBlackList: List<String>?,
    val contactMessage: String?,
    val phantomProcsArticleUrl: String?,
    val feedbackUrl: String?,
    val shareAppUrl: String?
)
