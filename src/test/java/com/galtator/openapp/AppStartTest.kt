package com.galtator.openapp

import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import com.galtator.assistant.sdk.utils.AssistantStorage
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.manager.InstallManager
import com.galtator.openapp.release.ExtensionInitializer
import com.galtator.openapp.service.KeepAliveService
import com.galtator.sdk.AppContext2
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The host creates MainApplication from the manifest and its onCreate runs every step. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun onCreateRunsEveryStep() {
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertTrue(app is MainApplication)
        // Hilt injection
        assertNotNull((app as MainApplication).appSettingsRepository)
        // VmosManager.initialize
        assertSame(app, AppContext2.getContext().applicationContext)
        // MMKV opens instances once initialized
        assertNotNull(MMKV.mmkvWithID("app-start"))
        // keep-alive service started
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // install worker running
        val job = InstallManager::class.java.getDeclaredField("job").apply { isAccessible = true }.get(InstallManager) as Job
        assertTrue(job.isActive)
        // AssistantSdk.initialize
        assertEquals("Example Client", AssistantStorage.getAppName())
        // ExtensionInitializer through AppInitializer (a process-wide singleton: in a shared test
        // sandbox it keeps the first test application's context, so only the type is compared)
        assertTrue(AppContext.context is MainApplication)
        val initialized = AppInitializer::class.java.getDeclaredField("mInitialized").apply { isAccessible = true }
            .get(AppInitializer.getInstance(app)) as Map<*, *>
        assertTrue(initialized.containsKey(ExtensionInitializer::class.java))
    }
}
