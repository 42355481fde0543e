/*
 * Describes one package file queued for install by its path, with package details that may arrive
 * later, a status code and an ABI list.
 */
package com.galtator.openapp.model

data class InstallQueueInfo(
    val filepath: String,
    var packageName: String? = null,
    val appName: String? = null,
    val length: Long = 0,
    var iconUri: String? = null,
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
     * Both checks are false for a null or empty abi list; a list mixing both ABIs makes both
     * false.
     */
    val isOnlySupportArm32 get() = !abi.isNullOrEmpty() && abi!!.all { it == "armeabi-v7a" }
    val isOnlySupportArm64 get() = !abi.isNullOrEmpty() && abi!!.all { it == "arm64-v8a" }
}
