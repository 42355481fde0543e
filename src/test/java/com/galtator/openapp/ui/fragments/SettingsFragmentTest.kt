package com.galtator.openapp.ui.fragments

import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Looper
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.test.core.app.ApplicationProvider
import com.galtator.env.EnvPaths
import com.galtator.openapp.R
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.ktx.ContextUtils
import com.galtator.openapp.ktx.VM_INDEX
import com.galtator.openapp.repository.AppConfigRepository
import com.galtator.openapp.service.KeepAliveService
import com.galtator.openapp.ui.activities.AboutActivity
import com.galtator.openapp.ui.activities.BrowserActivity
import com.galtator.openapp.ui.view.SettingItemView
import com.galtator.openapp.viewmodel.AppSettingsViewModel
import com.galtator.sdk.AppContext2
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import javax.inject.Provider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.UUID

/**
 * Stands in for the application part of the Hilt graph, so that each test's settings live in a
 * DataStore file of their own (the app's is one per process):
 * one AppConfigRepository on a DataStore file and one AppSettingsViewModel, a singleton as
 * AppModule.provideAppSettingsViewModel makes it.
 */
class SettingsTestApp : Application(), GeneratedComponentManager<Any> {
    val repository by lazy {
        AppConfigRepository(PreferenceDataStoreFactory.create(produceFile = {
            File(filesDir, "settings-${UUID.randomUUID()}.preferences_pb")
        }))
    }
    val viewModel by lazy { AppSettingsViewModel(this, repository) }

    private val component = object : GeneratedComponent, FragmentGetContextFix.FragmentGetContextFixEntryPoint {
        override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()
    }

    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
        AppContext2.init(this)
    }

    override fun generatedComponent(): Any = component
}

/** A Hilt activity's part of the graph: builds the fragment component that FragmentCImpl is. */
class SettingsHostActivity : FragmentActivity(), GeneratedComponentManager<Any> {
    private val app get() = application as SettingsTestApp

    private inner class ViewModelC : ViewModelComponent, GeneratedComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> =
            mapOf(AppSettingsViewModel::class.java.name to Provider<ViewModel> { app.viewModel })
    }

    private inner class FragmentC : FragmentComponent, GeneratedComponent, SettingsFragmentInjector,
        DefaultViewModelFactories.FragmentEntryPoint {
        override fun inject(fragment: SettingsFragment) {}
        override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
            DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
                setOf(AppSettingsViewModel::class.java.name),
                object : ViewModelComponentBuilder {
                    override fun savedStateHandle(handle: androidx.lifecycle.SavedStateHandle) = this
                    override fun viewModelLifecycle(lifecycle: dagger.hilt.android.ViewModelLifecycle) = this
                    override fun build(): ViewModelComponent = ViewModelC()
                })
    }

    private val component = object : GeneratedComponent, FragmentComponentManager.FragmentComponentBuilderEntryPoint {
        override fun fragmentComponentBuilder() = object : FragmentComponentBuilder {
            override fun fragment(fragment: Fragment) = this
            override fun build(): FragmentComponent = FragmentC()
        }
    }

    override fun generatedComponent(): Any = component
}

/** The settings tab through the real fragment, with the view model served as Hilt serves it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SettingsTestApp::class)
class SettingsFragmentTest {
    private val app get() = ApplicationProvider.getApplicationContext<SettingsTestApp>()

    /** As on a device, unbindService does not call onServiceDisconnected. */
    @Before
    fun noDisconnectOnUnbind() = shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)

    private fun openSettings(): SettingsFragment {
        val activity = Robolectric.buildActivity(SettingsHostActivity::class.java).setup().get()
        val fragment = SettingsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** DataStore writes finish on its own thread; the main looper then delivers the new value. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
    }

    private fun SettingItemView.titleText() = findViewById<android.widget.TextView>(R.id.setting_title).text.toString()

    @Test
    fun opensTheSettingsTab() {
        val b = openSettings().binding
        assertEquals(app.getString(R.string.settings_keep_alive), b.settingItem1.titleText())
        assertEquals(app.getString(R.string.settings_keep_alive), b.settingItem1.title.toString())
        assertEquals(app.getString(R.string.settings_pip_desc), b.settingItem8.subTitle.toString())
        assertEquals(View.VISIBLE, b.settingItem8.visibility)
        assertTrue(b.settingItem1.isChecked)
        // No activation recorded yet, and the raw config has no links: those rows stay hidden.
        waitFor("status row") { b.settingItem2.text.toString() == app.getString(R.string.settings_background_limit_active) }
        assertEquals(View.GONE, b.settingItem14.visibility)
    }

    @Test
    fun eachToggleIsPersistedAndReadBack() {
        val b = openSettings().binding
        val vm = app.viewModel
        val repo = app.repository
        val rows = listOf(
            Triple(b.settingItem7, "fullscreen") { runBlocking { vm.fetchFullscreenOnce() } },
            Triple(b.settingItem8, "pip") { vm.isFloatingEnabled() && runBlocking { repo.getPipEnabledFlow().first() } },
            Triple(b.settingItem9, "camera") { runBlocking { repo.getCameraPenetrateFlow().first() } },
            Triple(b.settingItem10, "clipboard") { runBlocking { repo.getClipboardShareFlow().first() } },
            Triple(b.settingItem11, "gyro") { runBlocking { repo.getGyroEnabledFlow().first() } },
        )
        for ((row, name, readBack) in rows) {
            assertFalse(name, row.isChecked)
            row.performClick()
            waitFor(name) { readBack() }
            assertTrue(name, row.isChecked)
        }
        // A second screen reads the stored switches back.
        val again = openSettings().binding
        for (row in listOf(again.settingItem7, again.settingItem8, again.settingItem9, again.settingItem10, again.settingItem11)) {
            waitFor("reopened") { row.isChecked }
        }

        // Keep-alive: the service component is disabled, then enabled and started again.
        val service = ComponentName(app, KeepAliveService::class.java)
        b.settingItem1.performClick()
        assertFalse(ContextUtils.isKeepAliveEnabled(app))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(service))
        assertFalse(b.settingItem1.isChecked)
        b.settingItem1.performClick()
        assertTrue(ContextUtils.isKeepAliveEnabled(app))
        assertTrue(b.settingItem1.isChecked)
        assertEquals(service, shadowOf(app).nextStartedService.component)
    }

    @Test
    fun aboutAndBrowserOpenFromTheirRows() {
        val repo = app.repository
        runBlocking {
            // The cached app config, as a prefetch leaves it on disk.
            repo.updatePreference(repo.getAppConfigKey(), """{"feedbackUrl":"https://example.org/feedback"}""")
        }
        val fragment = openSettings()
        val b = fragment.binding
        // About is the last row, below the screen until the page is scrolled to it.
        assertFalse(b.settingItem17.getGlobalVisibleRect(Rect()))
        (b.root.getChildAt(0) as NestedScrollView).scrollTo(0, b.aboutLayout.bottom)
        assertTrue(b.settingItem17.getGlobalVisibleRect(Rect()))
        b.settingItem17.performClick()
        val about = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, about.component!!.className)

        waitFor("feedback row") { b.settingItem14.visibility == View.VISIBLE }
        b.settingItem14.performClick()
        val browser = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, browser.component!!.className)
        assertEquals("https://example.org/feedback", browser.getStringExtra("url"))
    }

    @Test
    fun deviceStorageIsLinkedThenTheLinkRemoved() {
        // The installed ROM's sdcard folder, where the link is made.
        val sdcard = File(EnvPaths.rootDir(VM_INDEX), "sdcard").apply { mkdirs() }
        val b = openSettings().binding
        b.settingItem5.performClick()
        waitFor("linked") { b.settingItem4.text.toString() == app.getString(R.string.settings_sdcard_linked) }
        b.settingItem6.performClick()
        waitFor("not linked") { b.settingItem4.text.toString() == app.getString(R.string.settings_sdcard_not_linked) }
        assertEquals(0, sdcard.list()!!.size)
    }

    @Test
    fun viewModelReadsEachSettingUnderTheKeyItWrites() {
        val vm = app.viewModel
        val observed = listOf(vm.getPipEnabledLiveData(), vm.getGyroEnabledLiveData(), vm.getFullscreenLiveData())
        observed.forEach { it.observeForever {} }

        vm.setPipEnabled(true)
        waitFor("pip") { vm.getPipEnabledLiveData().value == true }
        assertTrue(vm.isFloatingEnabled())
        assertEquals(false, vm.getGyroEnabledLiveData().value)

        vm.setGyroEnabled(true)
        waitFor("gyro") { vm.getGyroEnabledLiveData().value == true }
        assertTrue(runBlocking { app.repository.getGyroEnabledFlow().first() })

        vm.setFullscreen(true)
        waitFor("fullscreen") { vm.getFullscreenLiveData().value == true }
        assertTrue(runBlocking { vm.fetchFullscreenOnce() })
        // The activation flag is its own setting: the switch above does not touch it.
        assertFalse(runBlocking { vm.fetchPhantomProcessesUnblockedOnce() })
        runBlocking { vm.setPhantomProcessesUnblocked(true) }
        assertTrue(runBlocking { vm.fetchPhantomProcessesUnblockedOnce() })
    }
}
