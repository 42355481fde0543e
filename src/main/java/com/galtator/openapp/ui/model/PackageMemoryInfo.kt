/*
 * Memory entry for one package; sumPss is mutable, while the name and icon may be null.
 */
package com.galtator.openapp.ui.model

data class PackageMemoryInfo(
    val packageName: String,
    var sumPss: Long,
    val appName: String?,
    val iconUri: String?,
    val allowKill: Boolean
)
