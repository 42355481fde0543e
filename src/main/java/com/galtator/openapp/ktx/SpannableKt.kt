/*
 * Formats a string and colors each argument's text in the result.
 */
package com.galtator.openapp.ktx

import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

@SuppressLint("ResourceType")
fun String.formatWithColor(@ColorInt color: Int, vararg args: Any): SpannableStringBuilder {
    val s = format(*args)
    val spannable = SpannableStringBuilder(s)
    var start = 0
    args.forEach {
        val span = ForegroundColorSpan(color)
        val arg = it.toString()
        // Searching from the end of the previous match keeps the spans in order: "%s + %s" with
        // "x" and "y" gives spans 0..1 and 4..5. An argument whose toString isn't found is
        // skipped.
        val startIndex = s.indexOf(arg, start)
        if (startIndex < 0) return@forEach
        start = startIndex + arg.length
        spannable.setSpan(span, startIndex, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
}
