/*
 * Configures the assistant SDK in one call: it sets the log mode first, then opens the preferences
 * that AssistantStorage reads and writes, then records the app name.
 */
package com.galtator.assistant.sdk

import android.content.Context
import android.os.Build
import com.galtator.assistant.sdk.utils.AssistantLog
import com.galtator.assistant.sdk.utils.AssistantStorage
import org.lsposed.hiddenapibypass.HiddenApiBypass

object AssistantSdk {

    fun initialize(context: Context, appName: String, debug: Boolean) {
        AssistantLog.configure(AssistantLog.Config(debug))
        AssistantStorage.initPreferences(context.applicationContext)
        AssistantStorage.setAppName(appName)
        // Hidden API restrictions begin at API 28, and the "L" prefix matches every class
        // signature.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            HiddenApiBypass.addHiddenApiExemptions("L")
        }
    }
}
