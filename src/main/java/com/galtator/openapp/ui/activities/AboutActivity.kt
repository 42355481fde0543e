/*
 * Shows the about screen and fills its version label with a fixed string once the layout has been
 * inflated.
 */
package com.galtator.openapp.ui.activities

import android.view.LayoutInflater
import com.galtator.openapp.databinding.ActivityAboutBinding

class AboutActivity : BaseCompatActivity<ActivityAboutBinding>() {
    override fun createBinding(inflater: LayoutInflater): ActivityAboutBinding {
        return ActivityAboutBinding.inflate(inflater)
    }

    override fun onPostCreated() {
        binding.versionText.text = "2.0.0-alpha02"
    }
}
