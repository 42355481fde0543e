package com.galtator.openapp.ui.activities

import android.app.PictureInPictureParams

/**
 * Builders for the picture-in-picture parameters the VM screens enter PiP with.
 */
object PipBuilderFactory {
    @JvmStatic
    fun builder(): PictureInPictureParams.Builder = PictureInPictureParams.Builder()
}
