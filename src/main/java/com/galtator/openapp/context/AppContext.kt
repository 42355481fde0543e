package com.galtator.openapp.context

import android.content.Context
import android.content.res.Resources

/**
 * The application context of this process for code that has no context at hand. ExtensionInitializer
 * sets it when the application starts.
 */
object AppContext {

    @get:JvmName("context")
    lateinit var context: Context
        private set

    val resources: Resources
        get() = context.resources

    @JvmStatic
    fun getContext(): Context = context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
