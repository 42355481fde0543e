/*
 * Shows short messages either as platform toasts or as Toasty toasts; the Toasty path applies a
 * one-time global configuration before its first toast.
 */
package com.galtator.openapp.ktx

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import com.galtator.openapp.AppResources
import es.dmoral.toasty.Toasty

/**
 * Guards configureToasty so the global Toasty settings are applied only on the first call.
 */
var toastConfigured = false
fun configureToasty() {
    if (!toastConfigured) {
        toastConfigured = true
        Toasty.Config.getInstance()
            .setTextSize(14)
            .allowQueue(false)
            .setGravity(Gravity.BOTTOM)
            .supportDarkTheme(true)
            .apply()
    }
}

fun Context.showToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    showToast(getString(resId), duration)
}

fun Context.showToast(message: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    if (message == null) return
    // Using the application context keeps the toast from holding on to an Activity.
    Toast.makeText(applicationContext, message, duration).show()
}

fun Context.showCustomToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    showCustomToast(getString(resId), duration)
}

fun Context.showCustomToast(message: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    if (message == null) return
    configureToasty()
    // Passes a null icon, the app's toastBackground color and white text.
    Toasty.custom(
        this, message, null,
        ResourcesCompat.getColor(resources, AppResources.color.toastBackground, null),
        Color.WHITE, duration, false, false
    ).show()
}
