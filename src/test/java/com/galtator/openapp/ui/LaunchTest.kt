package com.galtator.openapp.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.galtator.openapp.BuildConfig
import com.galtator.openapp.R
import com.galtator.openapp.backend.LocalBackend
import com.galtator.openapp.ktx.formatDate
import com.galtator.openapp.ui.activities.MainActivity
import com.galtator.openapp.ui.dialog.AlertDialogKit
import com.galtator.openapp.ui.fragments.SettingsFragment
import com.galtator.openapp.ui.fragments.VmActivationFragment
import com.galtator.openapp.ui.view.viewpager.SimpleFragmentPageAdapter
import com.galtator.openapp.viewmodel.AppSettingsViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Launch and navigate, and the update prompt: from the manifest's launcher activity on. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private var backend: LocalBackend? = null

    @After
    fun tearDown() {
        backend?.stop()
    }

    private fun launch(): MainActivity {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // As on a device, unbindService does not call onServiceDisconnected.
        shadowOf(app as android.app.Application).setUnbindServiceCallsOnServiceDisconnected(false)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also { settle() }
    }

    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle() }

    /** Lets the activity's coroutines (DataStore reads off the main thread) come back. */
    private fun settle() = repeat(50) { idle(); Thread.sleep(20) }

    private fun awaitDialog(): AlertDialogKit? {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            idle()
            (ShadowDialog.getLatestDialog() as? AlertDialogKit)?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun launchShowsTabsEachOpeningItsPage() {
        // the settings DataStore is one per process (preferencesDataStore): start from the flag unset
        runBlocking { ViewModelProvider(launch())[AppSettingsViewModel::class.java].setPhantomProcessesUnblocked(false) }
        val main = launch()
        val navigation = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        val adapter = pager.adapter as SimpleFragmentPageAdapter
        // unblocked flag false: the activation page replaces the VM page
        val end = System.currentTimeMillis() + 5000
        while (pager.currentItem != 2 && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertTrue("page " + pager.currentItem, adapter.getItem(pager.currentItem) is VmActivationFragment)
        val ids = listOf(R.id.nav_assistant_flow, R.id.nav_vm, R.id.nav_vm_activation, R.id.nav_settings)
        ids.forEachIndexed { index, id ->
            navigation.selectedItemId = id
            idle()
            assertEquals(index, pager.currentItem)
            assertTrue(adapter.getItem(index).isAdded)
        }
        assertTrue(adapter.getItem(3) is SettingsFragment)
        main.onBackPressed()
        assertFalse(main.isFinishing)
    }

    @Test
    fun vmTabFirstWhenUnblocked() {
        val first = launch()
        // the settings DataStore is one per process (preferencesDataStore), so the flag is put back
        val settings = ViewModelProvider(first)[AppSettingsViewModel::class.java]
        runBlocking { settings.setPhantomProcessesUnblocked(true) }
        try {
            val main = launch()
            assertEquals(1, main.findViewById<ViewPager>(R.id.view_pager).currentItem)
            assertEquals(R.id.nav_vm, main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        } finally {
            runBlocking { settings.setPhantomProcessesUnblocked(false) }
        }
    }

    @Test
    fun newerVersionPromptsCancelClosesUpdateOpensRoute() {
        backend = LocalBackend.start(BuildConfig.BASE_URL, NEWER)
        val main = launch()
        val dialog = awaitDialog()!!
        val message = dialog.getMessageView()!!.text.toString()
        assertTrue(message.contains("Version: 2.1.0"))
        assertTrue(message.contains("Released: " + 1767225600000L.formatDate()))
        assertTrue(message.contains("Faster start."))
        dialog.findViewById<TextView>(R.id.negativeButton)!!.performClick()
        assertFalse(dialog.isShowing)

        ShadowDialog.reset()
        val again = launch()
        val update = awaitDialog()!!
        update.findViewById<TextView>(R.id.positiveButton)!!.performClick()
        val started: Intent = shadowOf(again).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("http://127.0.0.1/update.html"), started.data)
        assertFalse(update.isShowing)
        assertNotNull(main)
    }

    @Test
    fun sameVersionShowsNoDialog() {
        backend = LocalBackend.start(BuildConfig.BASE_URL)
        launch()
        settle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    companion object {
        const val NEWER = "{\"code\":0,\"message\":\"ok\",\"data\":{" +
            "\"changelog\":\"<b>Faster start.</b>\"," +
            "\"downloadUrl\":\"http://127.0.0.1/openapp-2.1.0.apk\"," +
            "\"releaseDate\":1767225600000," +
            "\"routeUri\":\"http://127.0.0.1/update.html\"," +
            "\"versionCode\":20100," +
            "\"versionName\":\"2.1.0\"}}"
    }
}
