package com.galtator.openapp.context

/**
 * 屏幕分辨率、帧率等设置
 */
data class AppSettings(
    val width: Int,
    val height: Int,
    val dpi: Int,
    val fps: Int
)
