package com.galtator.openapp.ui.activities

import android.content.pm.PackageManager
import com.galtator.openapp.context.AppContext

/**
 * Checked before entering picture-in-picture: a device without the PiP feature cannot enter it,
 * so this throws and the caller's catch keeps the activity out of PiP.
 */
object PipPreparer {
    @JvmStatic
    fun prepare() {
        check(AppContext.context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            "picture-in-picture not supported"
        }
    }
}
