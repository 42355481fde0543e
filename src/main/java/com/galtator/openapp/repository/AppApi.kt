/*
 * Declares the Retrofit GET endpoints for three JSON resources, each resolved against the client's
 * base URL; every suspend call returns a nullable BaseResponse wrapper whose data field
 * AppRepository unwraps.
 */
package com.galtator.openapp.repository

import com.galtator.openapp.response.AppConfigData
import com.galtator.openapp.response.AssistantData
import com.galtator.openapp.response.BaseResponse
import com.galtator.openapp.response.NewVersionData
import retrofit2.http.GET

interface AppApi {

    /**
     * 获取助手信息
     */
    @GET("assistant-info.json")
    suspend fun getAssistantInfo(): BaseResponse<AssistantData>?

    /**
     * 获取应用配置
     */
    @GET("app-config.json")
    suspend fun getAppConfig(): BaseResponse<AppConfigData>?

    @GET("new-version.json")
    suspend fun getNewVersion(): BaseResponse<NewVersionData>?
}
