package com.galtator.openapp.release

import android.util.Log
import com.galtator.logger.Logger

/**
 * Writes reported errors and exceptions to the log under the tag "CrashReporter". The Logger
 * hands its exceptions here through a [Builder] set as its reporter.
 */
object CrashReporter {
    const val TAG = "CrashReporter"

    /**
     * The reporter given to Logger.Builder.setReporter; every exception it receives is reported.
     */
    class Builder : Logger.Reporter {
        override fun report(throwable: Throwable) {
            CrashReporter.report(throwable)
        }
    }

    @JvmStatic
    fun report(throwable: Throwable?) {
        throwable ?: return
        // android.util.Log, not Logger: Logger passes exceptions back to this reporter.
        Log.e(TAG, "report", throwable)
    }

    @JvmStatic
    fun reportException(throwable: Throwable?) {
        report(throwable)
    }

    @JvmStatic
    fun reportError(title: String, message: String, detail: String, throwable: Throwable?) {
        Log.e(TAG, "$title: $message\n$detail", throwable)
    }
}
