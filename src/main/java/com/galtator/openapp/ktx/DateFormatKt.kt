/*
 * Shared date patterns, plus Long extensions that format epoch milliseconds with them.
 */
package com.galtator.openapp.ktx

import android.annotation.SuppressLint
import java.text.SimpleDateFormat

val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

@SuppressLint("SimpleDateFormat")
val minuteFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")


@SuppressLint("SimpleDateFormat")
val dateFormat = SimpleDateFormat("yyyy-MM-dd")

/**
 * Uses the minute pattern, so seconds and milliseconds are dropped.
 */
fun Long.formatDateTime(): String {
    return minuteFormat.format(this)
}

fun Long.formatDate(): String {
    return dateFormat.format(this)
}
