/*
 * Shows the AndroidX splash screen while this activity starts, then immediately opens
 * MainActivity. It finishes itself after starting MainActivity, so it never stays in the back
 * stack.
 */
package com.galtator.openapp.ui

import android.content.Intent
import android.view.LayoutInflater
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.galtator.openapp.databinding.ActivitySplashBinding
import com.galtator.openapp.ui.activities.MainActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity<ActivitySplashBinding>() {
    override fun beforeContentView() {
        // This hook runs before the layout is set, so the splash screen is installed before any
        // content view exists.
        installSplashScreen()
    }

    override fun createBinding(inflater: LayoutInflater): ActivitySplashBinding {
        return ActivitySplashBinding.inflate(inflater)
    }

    override fun onPostCreated() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        // Finishing here means Back from MainActivity cannot return to this screen.
        finish()
    }
}
