/*
 * Stores the SDK's RSA private key as a Base64 string in device-protected preferences, and keeps
 * the app name in memory only. initPreferences must run before getRsaPrivateKey or
 * saveRsaPrivateKey, otherwise the lateinit preferences throw.
 */
package com.galtator.assistant.sdk.utils

import android.content.Context
import android.content.SharedPreferences

object AssistantStorage {
    const val STORAGE_NAME = "v_assistant_storage"
    const val APP_STORAGE_NAME = "v_assistant_app"

    private lateinit var sPreferences: SharedPreferences
    private var appName = "v_assistant_app"
    private const val RSA_PRIVATE_KEY_PREF = "PARING_DONE_RSA_PRIVATE_KEY"

    /**
     * When no key has been saved, this returns the empty default rather than null.
     */
    fun getRsaPrivateKey(): String? {
        return sPreferences.getString(RSA_PRIVATE_KEY_PREF, "")
    }

    fun getAppName(): String {
        return this.appName
    }


    fun initPreferences(context: Context) {
        sPreferences = getProtectedSharedPreferences(context, STORAGE_NAME, Context.MODE_PRIVATE)
    }

    fun saveRsaPrivateKey(rsaPrivateKeyBase64: String) {
        sPreferences.edit().putString(RSA_PRIVATE_KEY_PREF, rsaPrivateKeyBase64).apply()
    }

    fun setAppName(value: String) {
        // An empty name is ignored, so the previous or default name stays.
        if (value.isEmpty()) {
            return
        }
        appName = value
    }
}
