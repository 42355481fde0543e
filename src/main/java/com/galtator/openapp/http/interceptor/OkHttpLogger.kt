/*
 * Routes every interceptor log message to Logger under the "okhttp" tag.
 */
package com.galtator.openapp.http.interceptor

import com.galtator.logger.Logger

class OkHttpLogger : LoggingInterceptor.MessageLogger {
    override fun log(message: String) {
        Logger.log("okhttp", message)
    }

    // Intentionally does nothing
    fun onEvent(tag: String?, value: String?) {}
}
