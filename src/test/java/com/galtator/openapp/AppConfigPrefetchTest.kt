package com.galtator.openapp

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.galtator.openapp.backend.LocalBackend
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.ktx.json.GsonHelper
import com.galtator.openapp.repository.AppConfigRepository
import com.galtator.openapp.response.AppConfigData
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** App-config prefetch into DataStore and AppConfigRepository's disk / network / raw fallback order. */
@RunWith(RobolectricTestRunner::class)
class AppConfigPrefetchTest {
    private lateinit var dataStore: DataStore<Preferences>
    private lateinit var repository: AppConfigRepository

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        AppContext.init(context)
        val file = File.createTempFile("settings", ".preferences_pb").apply { delete() }
        dataStore = PreferenceDataStoreFactory.create(produceFile = { file })
        repository = AppConfigRepository(dataStore)
    }

    private fun savedConfig(): String? = runBlocking {
        withTimeoutOrNull(5000) {
            while (dataStore.data.first()[repository.getAppConfigKey()] == null) delay(20)
            dataStore.data.first()[repository.getAppConfigKey()]
        }
    }

    @Test
    fun prefetchSavesBackendConfig() {
        val backend = LocalBackend.start(BuildConfig.BASE_URL)
        try {
            repository.prefetchAppConfig()
            val saved = savedConfig()
            assertNotNull(saved)
            val config = GsonHelper.getGson().fromJson(saved, AppConfigData::class.java)
            assertEquals("Contact: support@example.com", config.contactMessage)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun backendDownSavesNothingAndFallsBackToRawConfig() = runBlocking {
        repository.prefetchAppConfig()
        delay(500)
        assertNull(dataStore.data.first()[repository.getAppConfigKey()])
        // raw/app_config holds Base64 of "{}": every field is null, but a config is there.
        assertEquals(AppConfigData(null, null, null, null, null), repository.getAppConfig())
    }

    @Test
    fun diskCacheIsUsedBeforeNetwork() = runBlocking {
        dataStore.edit { it[repository.getAppConfigKey()] = "{\"feedbackUrl\":\"http://cached\"}" }
        assertEquals("http://cached", repository.getAppConfig()?.feedbackUrl)
    }

    @Test
    fun unreadableDiskCacheIsSkipped() = runBlocking {
        dataStore.edit { it[repository.getAppConfigKey()] = "not json" }
        assertNull(repository.loadDiskConfig())
    }
}
