package com.galtator.assistant.sdk.utils

import android.util.Log

/**
 * Log switch of the assistant SDK. Lines are written under the tag "Assistant" only while the
 * configured [Config.debug] is true.
 */
object AssistantLog {
    const val TAG = "Assistant"

    class Config(val debug: Boolean)

    @Volatile
    var config: Config = Config(false)
        private set

    fun configure(config: Config) {
        this.config = config
    }

    fun d(message: String) {
        if (config.debug) {
            Log.d(TAG, message)
        }
    }
}
