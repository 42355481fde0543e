/*
 * Decides whether a dialog's activity is still usable by checking that one is found and is not
 * finishing.
 */
package com.galtator.openapp.ktx

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper

fun Dialog.isOwnerActivityAlive(): Boolean {
    var activity = ownerActivity
    var context: Context = context
    var maxTimes = 2
    // Unwraps at most two ContextWrapper layers; if no Activity turns up, the result is false.
    while (activity == null && --maxTimes >= 0) {
        if (context is ContextWrapper) {
            context = context.baseContext
            if (context is Activity) activity = context
        }
    }
    return activity != null && !activity.isFinishing
}
