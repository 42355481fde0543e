/*
 * App storage and memory sizes beside device totals, plus a list of per-package memory entries.
 */
package com.galtator.openapp.ui.model

data class VmPerformanceInfo(
    val storageSize: Long,
    val deviceStorageSize: Long,
    var memorySize: Long,
    val deviceMemorySize: Long,
    var memoryApps: List<PackageMemoryInfo>
)
