/*
 * Describes one installed app being imported, tracking a status code from the companion constants,
 * its ABI list and a selection flag.
 */
package com.galtator.openapp.model

import com.galtator.openapp.ui.model.InstalledInfo
import java.util.UUID

data class ImportAppInfo(
    val id: Int = UUID.randomUUID().toString().hashCode(),
    val appInfo: InstalledInfo,
    var status: Int = STATUS_DEFAULT,
    var abi: List<String>? = null,
    var checked: Boolean = false
) {
    companion object {
        const val STATUS_DEFAULT = 0
        const val STATUS_INSTALLED = 1
        const val STATUS_INSTALL_QUEUE = 2
        const val STATUS_INSTALLING = 3
        const val STATUS_INSTALL_FAILURE = 4
        const val STATUS_NOT_SUPPORTED = 5
        const val STATUS_CHECKED = 6
    }

    /**
     * False when abi is null or empty, for example [] gives false; true only if every entry is
     * armeabi-v7a.
     */
    val isOnlySupportArm32: Boolean
        get() = !abi.isNullOrEmpty() && abi!!.all { it == "armeabi-v7a" }

    val isOnlySupportArm64: Boolean
        get() = !abi.isNullOrEmpty() && abi!!.all { it == "arm64-v8a" }
}
