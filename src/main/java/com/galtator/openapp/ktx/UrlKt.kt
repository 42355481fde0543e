package com.galtator.openapp.ktx

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galtator.openapp.ui.activities.BrowserActivity

/**
 * Opens [url] in the app's BrowserActivity. A context that is not an activity starts it in a new
 * task.
 */
fun Context.openUrl(url: String) {
    val intent = Intent(this, BrowserActivity::class.java).putExtra("url", url)
    if (this !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
}
