/*
 * Opens SharedPreferences in device-protected storage, which Android makes available before the
 * user first unlocks the device. Each call builds a fresh wrapper context. If the platform throws
 * IllegalStateException, a FallbackSharedPreferences is returned instead.
 */
package com.galtator.assistant.sdk.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences

fun createProtectedContext(context: Context): Context {
    return object: ContextWrapper(context.createDeviceProtectedStorageContext()) {
        override fun getSharedPreferences(name: String, mode: Int): SharedPreferences {
            try {
                return super.getSharedPreferences(name, mode)!!
            } catch (ex: IllegalStateException) {
                // 存储不可用时返回替代实现
                return FallbackSharedPreferences()
            }
        }
    }
}

fun getProtectedSharedPreferences(context: Context, spName: String, mode: Int): SharedPreferences {
    return createProtectedContext(context).getSharedPreferences(spName, mode)
}
