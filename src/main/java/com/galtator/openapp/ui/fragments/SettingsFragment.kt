package com.galtator.openapp.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.galtator.openapp.R
import com.galtator.openapp.databinding.FragmentSettingsBinding
import com.galtator.openapp.response.AppConfigData
import com.galtator.openapp.ui.activities.AboutActivity
import com.galtator.openapp.ui.activities.BrowserActivity
import com.galtator.openapp.ui.view.SettingItemView
import com.galtator.openapp.viewmodel.AppSettingsViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * 设置 Fragment
 *
 * Rows 1-6: keep-alive, the background process limit and its guide, the device storage link.
 * Rows 7-11: the virtual device switches. Rows 13-17: updates, links from the app config, About.
 */
@AndroidEntryPoint
class SettingsFragment : Hilt_SettingsFragment<FragmentSettingsBinding>() {
    private val viewModel: AppSettingsViewModel by viewModels()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSettingsBinding =
        FragmentSettingsBinding.inflate(inflater)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keep-alive lives in the package manager, so the row re-reads it after each switch.
        viewModel.getKeepAliveLiveData().observe(viewLifecycleOwner) { binding.settingItem1.setChecked(it) }
        binding.settingItem1.bindSwitch {
            viewModel.toggleKeepAlive(requireContext())
            viewModel.refreshKeepAlive(requireContext())
        }

        binding.settingItem4.bindState(viewModel.getSdcardLinkedLiveData(), R.string.settings_sdcard_linked, R.string.settings_sdcard_not_linked)
        binding.settingItem5.setOnClickListener { viewModel.linkSdcards() }
        binding.settingItem6.setOnClickListener { viewModel.unlinkSdcards() }

        binding.settingItem7.bindSwitch(viewModel.getFullscreenLiveData()) { viewModel.setFullscreen(it) }
        // Picture-in-picture needs Android 8.0.
        binding.settingItem8.isVisible = viewModel.isOreoOrLater()
        binding.settingItem8.bindSwitch(viewModel.getPipEnabledLiveData()) { viewModel.setPipEnabled(it) }
        binding.settingItem9.bindSwitch(viewModel.getCameraPenetrateState()) { viewModel.setCameraPenetrate(it) }
        binding.settingItem10.bindSwitch(viewModel.getClipboardShareLiveData()) { viewModel.setClipboardShare(it) }
        binding.settingItem11.bindSwitch(viewModel.getGyroEnabledLiveData()) { viewModel.setGyroEnabled(it) }

        viewModel.getNewVersionLiveData().observe(viewLifecycleOwner) {
            binding.settingItem13.text = if (it == null) {
                getString(R.string.settings_no_update)
            } else {
                getString(R.string.new_version_name, it.versionName)
            }
        }
        binding.settingItem13.setOnClickListener { viewModel.checkNewVersion() }
        binding.settingItem17.setOnClickListener {
            startActivity(Intent(requireContext(), AboutActivity::class.java))
        }

        binding.settingItem16.text = null
        showConfig(null)
        viewLifecycleOwner.lifecycleScope.launch {
            binding.settingItem2.setText(
                if (viewModel.fetchPhantomProcessesUnblockedOnce()) R.string.settings_background_limit_removed
                else R.string.settings_background_limit_active
            )
            showConfig(viewModel.fetchAppConfig())
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshKeepAlive(requireContext())
    }

    /**
     * The link rows show only when the app config has their address.
     */
    private fun showConfig(config: AppConfigData?) {
        binding.settingItem3.bindUrl(config?.phantomProcsArticleUrl)
        binding.settingItem14.bindUrl(config?.feedbackUrl)
        binding.settingItem15.bindUrl(config?.shareAppUrl)
        binding.settingItem16.isVisible = !config?.contactMessage.isNullOrEmpty()
        binding.settingItem16.text = config?.contactMessage
    }

    private fun SettingItemView.bindUrl(url: String?) {
        isVisible = !url.isNullOrEmpty()
        setOnClickListener {
            startActivity(Intent(requireContext(), BrowserActivity::class.java).putExtra("url", url))
        }
    }

    private fun SettingItemView.bindState(state: LiveData<Boolean>, on: Int, off: Int) {
        state.observe(viewLifecycleOwner) { setText(if (it) on else off) }
    }

    /**
     * A tap on the row works like a tap on the switch. The switch shows the new state at once;
     * the stored value comes back through [state].
     */
    private fun SettingItemView.bindSwitch(state: LiveData<Boolean>? = null, onSwitch: (Boolean) -> Unit) {
        state?.observe(viewLifecycleOwner) { setChecked(it) }
        setOnSwitchClickListener { _, checked ->
            onSwitch(checked)
            true
        }
        setOnClickListener { click() }
    }
}
