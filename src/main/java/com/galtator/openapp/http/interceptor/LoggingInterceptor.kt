package com.galtator.openapp.http.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * Logs each request and its response through a [MessageLogger], as much as the [Level] says.
 */
class LoggingInterceptor(private val logger: MessageLogger) : Interceptor {

    fun interface MessageLogger {
        fun log(message: String)
    }

    enum class Level {
        /** Nothing is logged. */
        NONE,
        /** Request and response lines. */
        BASIC,
        /** The lines and the headers. */
        HEADERS,
        /** The lines, the headers and the bodies. */
        BODY
    }

    @Volatile
    var level: Level = Level.NONE
        private set

    fun setLevel(level: Level): LoggingInterceptor {
        this.level = level
        return this
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val level = this.level
        val request = chain.request()
        if (level == Level.NONE) {
            return chain.proceed(request)
        }
        val logHeaders = level == Level.HEADERS || level == Level.BODY
        val logBody = level == Level.BODY
        val requestBody = request.body

        logger.log("--> ${request.method} ${request.url}")
        if (logHeaders) {
            request.headers.forEach { (name, value) -> logger.log("$name: $value") }
            if (logBody && requestBody != null) {
                val buffer = Buffer()
                requestBody.writeTo(buffer)
                val charset = requestBody.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
                logger.log(buffer.readString(charset))
            }
            logger.log("--> END ${request.method}")
        }

        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            logger.log("<-- HTTP FAILED: $e")
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        logger.log("<-- ${response.code} ${response.message} ${response.request.url} (${tookMs}ms)")
        if (logHeaders) {
            response.headers.forEach { (name, value) -> logger.log("$name: $value") }
            val body = response.body
            if (logBody && body != null) {
                // Reads from a copy of the buffered source, so the caller still gets the whole body.
                val source = body.source()
                source.request(Long.MAX_VALUE)
                val charset: Charset = body.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
                logger.log(source.buffer.clone().readString(charset))
            }
            logger.log("<-- END HTTP")
        }
        return response
    }
}
