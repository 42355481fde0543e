/*
 * Holds two mutable boolean settings for one app as a data value.
 */
package com.galtator.openapp.model

data class AppSettingsInfo(
    var isFullscreen: Boolean,
    var isCameraPenetrate: Boolean
)
