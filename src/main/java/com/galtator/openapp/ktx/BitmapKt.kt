/*
 * Writes a bitmap to a file, choosing the compression format from the file extension and reporting
 * success as a Boolean instead of throwing.
 */
package com.galtator.openapp.ktx

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

fun Bitmap.saveToFile(output: File): Boolean {
    return saveToFile(output, 100)
}

fun Bitmap.saveToFile(output: File, quality: Int): Boolean {
    val imageFormat = try {
        val extension = output.extension
        // CompressFormat has no JPG constant, so that extension maps to JPEG; valueOf throws on
        // other unknown or empty extensions, such as "gif", which fall back to PNG.
        when {
            "JPG" == extension.uppercase(Locale.getDefault()) -> Bitmap.CompressFormat.JPEG
            else -> Bitmap.CompressFormat.valueOf(extension.uppercase(Locale.getDefault()))
        }
    } catch (ex: Exception) {
        Bitmap.CompressFormat.PNG
    }
    return try {
        val compressed = FileOutputStream(output).use { stream ->
            val ok = compress(imageFormat, quality, stream)
            stream.flush()
            ok
        }
        // Success here means the bitmap was compressed and the file exists after the write.
        compressed && output.exists()
    } catch (e: IOException) {
        e.printStackTrace()
        false
    }
}
