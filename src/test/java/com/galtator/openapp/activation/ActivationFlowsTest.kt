package com.galtator.openapp.activation

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Bundle
import android.os.Looper
import android.provider.DeviceConfig
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.galtator.assistant.sdk.utils.AssistantStorage
import com.galtator.openapp.AppResources
import com.galtator.openapp.R
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.databinding.FragmentVmActivationAndroidUBinding
import com.galtator.openapp.databinding.FragmentVmActivationSplitScreenBinding
import com.galtator.openapp.repository.AppConfigRepository
import com.galtator.openapp.response.AppConfigData
import com.galtator.openapp.ui.activities.BrowserActivity
import com.galtator.openapp.ui.fragments.VmActivationAndroidUFragment
import com.galtator.openapp.ui.fragments.VmActivationFragment
import com.galtator.openapp.ui.fragments.VmActivationSplitScreenFragment
import com.galtator.openapp.ui.view.stepperview.VerticalStepperItemView
import com.galtator.openapp.viewmodel.AppSettingsViewModel
import com.galtator.openapp.viewmodel.VmActivationViewModel
import java.io.File
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowToast

/** The activation tab on SDK 35, both flows, driven through their views. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ActivationFlowsTest {

    /** Host activity; its default factory hands out the view model made for the run (Hilt's job in the app). */
    class Host : FragmentActivity() {
        override val defaultViewModelProviderFactory: ViewModelProvider.Factory
            get() = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = viewModel as T
            }

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            val container = FrameLayout(this).apply { id = View.generateViewId() }
            setContentView(container)
            supportFragmentManager.beginTransaction().add(container.id, VmActivationFragment()).commitNow()
        }
    }

    companion object {
        lateinit var viewModel: VmActivationViewModel
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val articleUrl = "https://help.example/phantom-procs"

    @Before
    fun setUp() {
        AppContext.init(app)
        AssistantStorage.initPreferences(app)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val settings = AppConfigRepository(PreferenceDataStoreFactory.create(scope = scope) {
            File(app.filesDir, "settings_test.preferences_pb")
        })
        settings.appConfig = AppConfigData(null, null, articleUrl, null, null)
        viewModel = VmActivationViewModel(
            PreferenceDataStoreFactory.create(scope = scope) { File(app.filesDir, "activation_test.preferences_pb") },
            AppSettingsViewModel(app, settings),
        )
    }

    private fun open(): ActivityController<Host> = Robolectric.buildActivity(Host::class.java).setup()

    private fun <T : androidx.fragment.app.Fragment> page(host: Host, type: Class<T>): T {
        val tab = host.supportFragmentManager.fragments.single() as VmActivationFragment
        return tab.childFragmentManager.fragments.filterIsInstance(type).single()
    }

    /** Runs the main looper until [done] holds; the view model works on background dispatchers. */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun VerticalStepperItemView.isStepDone() =
        findViewById<View>(AppResources.IdRes.first_icon).visibility == View.VISIBLE

    private fun VerticalStepperItemView.isStepSelected() =
        !isStepDone() && findViewById<android.widget.TextView>(AppResources.IdRes.step_title_text).currentTextColor ==
            context.getColor(R.color.text_primary)

    private fun clickOpens(host: Host, view: View, action: String): Intent {
        view.performClick()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(action, intent.action)
        return intent
    }

    @Test
    fun splitScreen_stepsRender_buttonsOpenSettings_activateStoresFlag_emptyCodeDoesNothing() {
        val controller = open()
        val host = controller.get()
        val binding = page(host, VmActivationSplitScreenFragment::class.java).binding as FragmentVmActivationSplitScreenBinding
        await { binding.stepWifi.isStepDone() || binding.stepWifi.isStepSelected() }

        // Steps render: Robolectric has no Wi-Fi network and no developer options, so those are selected.
        assertTrue(binding.stepWifi.isStepSelected())
        assertTrue(binding.stepDeveloperOptions.isStepSelected())
        assertTrue(binding.stepMaxPhantom.isStepSelected())
        assertTrue(binding.stepFinish.isStepSelected())

        // The agreement line links the article from the app config.
        val tab = host.supportFragmentManager.fragments.single() as VmActivationFragment
        await { tab.binding.agreementText.visibility == View.VISIBLE }
        val text = tab.binding.agreementText.text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(tab.binding.agreementText)
        val browser = shadowOf(host).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, browser.component!!.className)
        assertEquals(articleUrl, browser.getStringExtra("url"))

        clickOpens(host, binding.stepWifi, Settings.ACTION_WIFI_SETTINGS)
        clickOpens(host, binding.stepDeveloperOptions, Settings.ACTION_DEVICE_INFO_SETTINGS)
        clickOpens(host, binding.btnDevelopmentSettings, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
        val adjacent = clickOpens(host, binding.btnSplitScreen, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
        assertTrue(adjacent.flags and Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT != 0)

        // Empty code: the tap returns at once, nothing changes and no message is shown.
        binding.etPairingCode.setText("")
        binding.btnActivate.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(binding.btnActivate.isEnabled)
        assertNull(ShadowToast.getLatestToast())
        assertFalse(runBlocking { viewModel.isMaxPhantomProcessesRaised() })

        // adbd announces its pairing and connect services on this device.
        val nsd = app.getSystemService(Context.NSD_SERVICE) as NsdManager
        for ((type, port) in listOf("_adb-tls-pairing._tcp" to 37001, "_adb-tls-connect._tcp" to 37002)) {
            val found = NsdServiceInfo().apply { serviceName = "adb-this-device"; serviceType = type }
            shadowOf(nsd).getDiscoveryListeners(type)!!.single().onServiceFound(found)
            shadowOf(nsd).getResolveListeners(found)!!.last().onServiceResolved(NsdServiceInfo().apply {
                serviceName = "adb-this-device"; serviceType = type
                this.host = InetAddress.getLoopbackAddress(); this.port = port
            })
        }

        binding.etPairingCode.setText("482913")
        binding.btnActivate.performClick()
        assertFalse(binding.btnActivate.isEnabled)
        await { binding.stepFinish.isStepDone() }

        assertTrue(binding.btnActivate.isEnabled)
        assertTrue(binding.stepMaxPhantom.isStepDone())
        assertTrue(runBlocking { viewModel.isMaxPhantomProcessesRaised() })
        assertFalse(AssistantStorage.getRsaPrivateKey().isNullOrBlank())
        assertEquals("1024", DeviceConfig.getProperty("activity_manager", "max_phantom_processes"))
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun androidU_stepStatesFollowSettings_buttonsOpenSettings() {
        val resolver = app.contentResolver
        Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0)
        ShadowSystemProperties.override("persist.sys.fflag.override.settings_enable_monitor_phantom_procs", "true")

        val controller = open()
        val host = controller.get()
        val binding = page(host, VmActivationAndroidUFragment::class.java).binding as FragmentVmActivationAndroidUBinding
        await { binding.stepDone.isStepSelected() || binding.stepDone.isStepDone() }
        assertTrue(binding.stepDeveloperOptions.isStepSelected())
        assertTrue(binding.stepPhantomMonitor.isStepSelected())
        assertTrue(binding.stepDone.isStepSelected())

        clickOpens(host, binding.btnOpenDeviceInfo, Settings.ACTION_DEVICE_INFO_SETTINGS)
        clickOpens(host, binding.btnOpenDevelopmentSettings, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)

        // The user turns on developer options and disables the child process restrictions; the
        // tab reads them again when it comes back.
        Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        ShadowSystemProperties.override("persist.sys.fflag.override.settings_enable_monitor_phantom_procs", "false")
        controller.pause().resume()
        await { binding.stepDone.isStepDone() }
        assertTrue(binding.stepDeveloperOptions.isStepDone())
        assertTrue(binding.stepPhantomMonitor.isStepDone())
    }
}
