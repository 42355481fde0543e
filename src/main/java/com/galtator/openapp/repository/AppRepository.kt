/*
 * Builds one lazily created Retrofit client and exposes suspend fetch calls that unwrap the data
 * field of each remote JSON response. Every fetch goes through api, which creates a fresh AppApi
 * proxy over the shared retrofit instance. Each fetch returns null for a null body, a null data
 * field or any thrown Exception, so callers cannot tell a network failure from missing data.
 */
package com.galtator.openapp.repository

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.galtator.openapp.http.interceptor.LoggingInterceptor
import com.galtator.openapp.http.interceptor.OkHttpLogger
import com.galtator.openapp.response.AppConfigData
import com.galtator.openapp.response.AssistantData
import com.galtator.openapp.response.NewVersionData
import com.galtator.sdk.AppContext2
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 应用远程数据仓库
 * 统一管理远程配置数据
 */
object AppRepository {

    private val BASE_URL = com.galtator.openapp.BuildConfig.BASE_URL

    /**
     * Scalars is registered before Gson, so String-typed responses are read raw and other types go
     * to Gson. In untyped JSON, integral numbers become Long and others Double, e.g. 3 becomes 3L
     * and 3.5 becomes 3.5.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                        .disableHtmlEscaping()
                        .create()
                )
            )
            .client(
                OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS).apply {
                        // Full request and response bodies are logged only in debuggable builds.
                        // As a network interceptor it sees the bytes actually sent and received.
                        if (AppContext2.isDebuggable()) {
                            addNetworkInterceptor(
                                LoggingInterceptor(OkHttpLogger())
                                    .setLevel(LoggingInterceptor.Level.BODY)
                            )
                        }
                    }.build()
            ).build()
    }

    // A new service proxy is created on every access
    val api: AppApi
        get() = retrofit.create(AppApi::class.java)

    /**
     * 获取应用配置
     * @return AppConfigData? 成功时返回配置数据，失败时返回 null
     */
    suspend fun fetchAppConfig(): AppConfigData? {
        return try {
            api.getAppConfig()?.data
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取助手信息
     * @return AssistantData? 成功时返回助手数据，失败时返回 null
     */
    suspend fun fetchAssistantInfo(): AssistantData? {
        return try {
            api.getAssistantInfo()?.data
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Follows the same contract as the fetches above: null on a null body, null data or any
     * exception.
     */
    suspend fun fetchNewVersion(): NewVersionData? {
        return try {
            api.getNewVersion()?.data
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}
