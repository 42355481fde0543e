package com.galtator.openapp.ktx.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The app's single Gson instance. HTML characters are written as they are.
 */
object GsonHelper {

    @get:JvmName("gson")
    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    @JvmStatic
    fun getGson(): Gson = gson

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)
}
