package com.galtator.assistant.sdk.utils

/**
 * Debug log lines of the assistant features; written through [AssistantLog], so only while it is
 * configured for debugging.
 */
object LogUtils {
    fun log(message: String) {
        AssistantLog.d(message)
    }
}
