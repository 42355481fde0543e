package com.galtator.openapp.ktx

/**
 * A size pair in bytes as SystemInfoKt builds it: the total first, then what is still available.
 * The assistant dashboard reads the total as the device's figure.
 */
data class StorageUsage(val total: Long, val available: Long)
