package com.galtator.openapp.release

import android.content.Context
import androidx.startup.Initializer
import com.galtator.openapp.context.AppContext

/**
 * Run through App Startup in every process: gives the app's extensions (AppContext and the code
 * reading it) the application context.
 */
class ExtensionInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        AppContext.init(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
