/*
 * Resource lookups that return 0 instead of throwing when a value or a system dimension is
 * missing.
 */
package com.galtator.openapp.ktx

import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.AnyRes

fun Resources.getFloatResource(@AnyRes id: Int): Float {
    return try {
        val value = TypedValue()
        // With resolveRefs set to true, references are followed to the final value before it is
        // read as a float.
        getValue(id, value, true)
        value.float
    } catch (e: Exception) {
        e.printStackTrace()
        0F
    }
}

fun Resources.getNavigationBarHeight(): Int {
    return try {
        // getIdentifier returns 0 for an unknown name, and looking up id 0 throws
        // NotFoundException, which yields 0.
        getDimensionPixelSize(getIdentifier("navigation_bar_height", "dimen", "android"))
    } catch (ignored: Resources.NotFoundException) {
        0
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }
}

fun Resources.getStatusBarHeight(): Int {
    return try {
        getDimensionPixelSize(getIdentifier("status_bar_height", "dimen", "android"))
    } catch (ignored: Resources.NotFoundException) {
        0
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }
}
