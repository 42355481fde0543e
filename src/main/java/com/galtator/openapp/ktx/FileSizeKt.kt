/*
 * Formats byte counts as human-readable sizes in powers of 1024.
 */
package com.galtator.openapp.ktx

import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

fun Long.formatFileSize(
    separator: CharSequence = " ",
    units: Array<String> = arrayOf("B", "KB", "MB", "GB", "TB")
): String {
    if (this <= 0) return "0${separator}B"
    // The floor of log base 1024 picks the unit: 1536 gives 1.06, so index 1, and 1536/1024
    // formats as "1.5 KB".
    val digitGroups = (log10(this.toDouble()) / log10(1024.0)).toInt()
    val format = DecimalFormat("###0.#").format(
        this / 1024.0.pow(digitGroups.toDouble())
    )
    return format + separator + units[digitGroups]
}

fun Long.formatShortFileSize(): String {
    return formatFileSize("", arrayOf("B", "K", "M", "G", "T"))
}
