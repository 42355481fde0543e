package com.galtator.openapp.ktx

import com.galtator.sdk.VmClient
import java.io.File

// Property forms of the VM 1 getters in VmosEnvKt, as the screens read them.

val foregroundApp: VmClient? get() = getForegroundApp()

val rootDir: File get() = getRootDir()

val vmStateCode: Int get() = getVmStateCode()

val vmSize: Long get() = getVmSize()
