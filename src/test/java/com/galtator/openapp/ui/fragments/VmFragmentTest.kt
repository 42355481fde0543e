package com.galtator.openapp.ui.fragments

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.test.core.app.ApplicationProvider
import com.galtator.core.VMOSEngineServiceFactory
import com.galtator.core.VmosEngineCallback
import com.galtator.logger.Logger
import com.galtator.openapp.R
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.repository.AppConfigRepository
import com.galtator.openapp.ui.activities.HostActivityInjector
import com.galtator.openapp.ui.activities.VmRenderActivity
import com.galtator.openapp.viewmodel.AppSettingsViewModel
import com.galtator.openapp.vmos.VmViewModel
import com.galtator.provider.ProviderUriMatcher
import com.galtator.sdk.VmosManager
import com.galtator.sdk.VmosProviderClient
import com.galtator.server.VMOSServerProvider
import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import javax.inject.Provider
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.UUID

/**
 * Stands in for the application part of the Hilt graph, so that each test's settings live in a
 * DataStore file of their own (the app's is one per process):
 * one settings view model and one VmViewModel, singletons as AppModule provides them, and the
 * retained/activity components that VmRenderActivity's Hilt base asks for.
 */
class VmTestApp : Application(), GeneratedComponentManager<Any> {
    val repository by lazy {
        AppConfigRepository(PreferenceDataStoreFactory.create(produceFile = {
            File(filesDir, "vm-${UUID.randomUUID()}.preferences_pb")
        }))
    }
    val settings by lazy { AppSettingsViewModel(this, repository) }
    val vmViewModel by lazy { VmViewModel(this, settings) }

    private inner class ViewModelC : ViewModelComponent, GeneratedComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> = mapOf(
            AppSettingsViewModel::class.java.name to Provider<ViewModel> { settings },
            VmViewModel::class.java.name to Provider<ViewModel> { vmViewModel })
    }

    fun factoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
            setOf(AppSettingsViewModel::class.java.name, VmViewModel::class.java.name),
            object : ViewModelComponentBuilder {
                override fun savedStateHandle(handle: androidx.lifecycle.SavedStateHandle) = this
                override fun viewModelLifecycle(lifecycle: dagger.hilt.android.ViewModelLifecycle) = this
                override fun build(): ViewModelComponent = ViewModelC()
            })

    private inner class ActivityC : ActivityComponent, GeneratedComponent, HostActivityInjector,
        DefaultViewModelFactories.ActivityEntryPoint {
        override fun injectVmRenderActivity(activity: VmRenderActivity) {}
        override fun getHiltInternalFactoryFactory() = factoryFactory()
    }

    private inner class RetainedC : ActivityRetainedComponent, GeneratedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
        private val lifecycle = RetainedLifecycleImpl()
        override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle = lifecycle
        override fun activityComponentBuilder() = object : ActivityComponentBuilder {
            override fun activity(activity: Activity) = this
            override fun build(): ActivityComponent = ActivityC()
        }
    }

    private val component = object : GeneratedComponent, FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint {
        override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()
        override fun retainedComponentBuilder() = ActivityRetainedComponentBuilder { RetainedC() }
    }

    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
        com.tencent.mmkv.MMKV.initialize(this, com.tencent.mmkv.MMKVLogLevel.LevelNone)
    }

    override fun generatedComponent(): Any = component
}

/** The VM tab's host: builds the fragment component that FragmentCImpl is. */
class VmHostActivity : FragmentActivity(), GeneratedComponentManager<Any> {
    private val app get() = application as VmTestApp

    private inner class FragmentC : FragmentComponent, GeneratedComponent, VmFragmentInjector,
        DefaultViewModelFactories.FragmentEntryPoint {
        override fun inject(fragment: VmFragment) {}
        override fun getHiltInternalFactoryFactory() = app.factoryFactory()
    }

    private val component = object : GeneratedComponent, FragmentComponentManager.FragmentComponentBuilderEntryPoint {
        override fun fragmentComponentBuilder() = object : FragmentComponentBuilder {
            override fun fragment(fragment: Fragment) = this
            override fun build(): FragmentComponent = FragmentC()
        }
    }

    override fun generatedComponent(): Any = component
}

/** The VM tab and the full-screen VM through the real fragment and activity, on the real provider. */
@RunWith(RobolectricTestRunner::class)
@Config(application = VmTestApp::class)
class VmFragmentTest {
    private val app get() = ApplicationProvider.getApplicationContext<VmTestApp>()

    @Before
    fun setUp() {
        VmosProviderClient.client = null
        Robolectric.setupContentProvider(VMOSServerProvider::class.java, ProviderUriMatcher.getAuthority(app))
        VmosManager.initialize(app, Logger.LoggerConfig(false), null)
        waitFor("server") { VmosProviderClient.getInstance().serverClient != null }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** An engine event for VM 1, delivered the way the engine delivers it: through the server's callback binder. */
    private fun engineEvent(type: Int, state: Int, vararg ints: Pair<String, Int>) {
        val extras = Bundle().apply { putInt("vm_id", 1) }
        val reply = app.contentResolver.call(ProviderUriMatcher.getProviderUri(app), "getEngineCallback", null, extras)!!
        val data = Bundle().apply { ints.forEach { putInt(it.first, it.second) } }
        VmosEngineCallback.Stub.asInterface(reply.getBinder("engine_callback_binder")).notifyEvent(type, state, data)
        idle()
    }

    /** VM 1 exists and the engine reports it running (state 4). */
    private fun vmRunning() {
        com.galtator.env.EnvPaths.getVmDir(1).mkdirs()
        engineEvent(1100, 2002, "status" to 4)
        waitFor("running state") { VmosManager.getInstance().getVmStatus(1) == 4 }
    }

    private fun openVmTab(): Pair<VmHostActivity, VmFragment> {
        val activity = Robolectric.buildActivity(VmHostActivity::class.java).setup().get()
        val fragment = VmFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return activity to fragment
    }

    private fun View.findText(text: String): TextView? {
        if (this is TextView && this.text.toString() == text) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
        return null
    }

    @Test
    fun startShowsProgressThenTheSurfaceOnEngineReady() {
        // The engine service as the app binds it (onCreate's HiddenApiBypass cannot load on the JVM).
        val intent = android.content.Intent(app, VMOSEngineServiceFactory.VMOSEngineService1::class.java).putExtra("vm_id", 1)
        val binder = Robolectric.buildService(VMOSEngineServiceFactory.VMOSEngineService1::class.java, intent).get().onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindService(
            android.content.ComponentName(app, VMOSEngineServiceFactory.VMOSEngineService1::class.java), binder)
        val b = openVmTab().second.binding
        // No VM yet (state 1): start, copy the ROM from the assets and hand it to the engine.
        val installing = app.getString(R.string.rom_install_progress, 0)
        waitFor("install progress") { b.loadingView.findViewById<TextView>(R.id.vm_loading_text).text.toString() == installing }
        waitFor("rootfs copied") { File(app.filesDir, "rootfs.7z").length() == app.assets.open("rootfs.7z").use { it.readBytes().size.toLong() } }
        waitFor("engine connected") { VmosManager.getInstance().getClient(1)?.isEngineConnected == true }
        assertEquals(View.GONE, b.surfaceView.visibility)
        // The engine's start sync event: the surface takes the card, the loading view goes.
        engineEvent(1001, 2002)
        waitFor("surface") { b.surfaceView.visibility == View.VISIBLE }
        assertEquals(View.GONE, b.loadingView.visibility)
        // Boot finished: the state event turns the power indicator on.
        com.galtator.env.EnvPaths.getVmDir(1).mkdirs()
        engineEvent(1100, 2002, "status" to 4)
        waitFor("power on") { b.ivTogglePower.isChecked }
    }

    @Test
    fun controls() {
        vmRunning()
        val (activity, fragment) = openVmTab()
        val b = fragment.binding
        waitFor("surface") { b.surfaceView.visibility == View.VISIBLE }
        engineEvent(1100, 2002, "status" to 4)
        waitFor("power on") { b.ivTogglePower.isChecked }
        // Touch: on after setup, the toggle turns it off and on.
        assertTrue(b.surfaceView.isTouchable(false))
        b.cmTouch.performClick()
        assertFalse(b.surfaceView.isTouchable(true))
        b.cmTouch.performClick()
        assertTrue(b.surfaceView.isTouchable(false))
        // Maximize into the full-screen renderer.
        b.btnMaximizeVm.performClick()
        assertEquals(VmRenderActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Power off: Cancel once keeps the VM, Confirm stops it.
        b.ivTogglePower.performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.findText(app.getString(R.string.cancel))!!.performClick()
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.VISIBLE, b.surfaceView.visibility)
        b.ivTogglePower.performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.findText(app.getString(R.string.confirm))!!.performClick()
        waitFor("stopped") { b.surfaceView.visibility == View.GONE }
        assertFalse(b.ivTogglePower.isChecked)
        assertEquals(View.VISIBLE, b.loadingView.visibility)
        activity.hashCode()
    }

    @Test
    fun appManagerWithTheVmStoppedSaysNotRunning() {
        val b = openVmTab().second.binding
        b.btnAppManager.performClick()
        assertEquals(app.getString(R.string.vmNotRunning), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun entersPictureInPictureWhenEnabled() {
        vmRunning()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val (activity, fragment) = openVmTab()
        fragment.enterPictureInPicture() // PiP off: stays out
        assertFalse(activity.isInPictureInPictureMode)
        runBlocking { app.repository.setPipEnabled(true) }
        app.settings.getPipEnabledLiveData().observeForever { }
        waitFor("pip setting") { app.settings.isFloatingEnabled() }
        fragment.enterPictureInPicture()
        assertTrue(activity.isInPictureInPictureMode)
    }

    @Test
    fun fullScreenVmShowsTheSurfaceFollowsOrientationAndBackReturns() {
        vmRunning()
        val activity = Robolectric.buildActivity(VmRenderActivity::class.java).setup().get()
        // The reveal shows the snapshot first, then the surface in its place.
        waitFor("surface") { activity.binding.surfaceView.visibility == View.VISIBLE && activity.binding.snapshot.visibility != View.VISIBLE }
        engineEvent(1009, 2002, "vm_orientation" to 0)
        assertEquals(0, activity.requestedOrientation)
        activity.onBackPressed()
        waitFor("finish") { activity.isFinishing }
    }

    /** Install only in state 1 (or when forced, except state 2); upgrade only when the asset ROM is newer than a known local one. */
    @Test
    fun romInstallAndUpgradeDecision() {
        val vm = app.vmViewModel
        com.galtator.env.EnvPaths.getVmDir(1).deleteRecursively()
        waitFor("state 1") { VmosManager.getInstance().getVmStatus(1) == 1 }
        // State 1: the ROM is copied and handed to the engine, which has no started VM here: false.
        assertFalse(runBlocking { vm.installRom(false) })
        assertTrue(File(app.filesDir, "rootfs.7z").delete())
        vmRunning()
        // Installed and running: nothing to install, nothing copied.
        assertTrue(runBlocking { vm.installRom(false) })
        assertFalse(File(app.filesDir, "rootfs.7z").exists())
        // No local ROM version known (the stored ROM info stays blank): the upgrade is skipped.
        assertTrue(runBlocking { vm.upgradeRom() })
        assertFalse(File(app.filesDir, "rootfs.7z").exists())
    }
}
