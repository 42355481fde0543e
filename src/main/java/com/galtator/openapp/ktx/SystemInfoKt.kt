/*
 * Reads device RAM and external storage sizes, passing each to StorageUsage as a total followed by
 * an available byte count.
 */
package com.galtator.openapp.ktx

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs

val Context.availMemory: StorageUsage
    get() {
        val mi =
            (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).run {
                ActivityManager.MemoryInfo().also {
                    getMemoryInfo(it)
                }
            }
        return StorageUsage(mi.totalMem, mi.availMem)
    }

val Context.availStorage: StorageUsage
    get() {
        val path = Environment.getExternalStorageDirectory()
        val stat = StatFs(path.path)
        // Sizes are block size times block count; for example, 4096-byte blocks × 1000 blocks =
        // 4,096,000 bytes.
        return StorageUsage(
            stat.blockSizeLong * stat.blockCountLong,
            stat.blockSizeLong * stat.availableBlocksLong
        )
    }
