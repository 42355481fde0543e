/*
 * Drives a setup screen that checks device prerequisites and raises the max_phantom_processes
 * limit over wireless ADB. refreshStates reads Wi-Fi, developer options, wireless debugging and
 * the phantom-process flags on a background dispatcher and posts each result to LiveData. Raising
 * the limit runs in order: startAdbClients obtains pairing and connect ports, pairAdb pairs using
 * the user's code and saves the private key, and applyMaxPhantomProcesses connects with that key,
 * runs the device_config shell command and records the value in the DataStore.
 * isMaxPhantomProcessesRaised later checks that stored value, not the live device setting.
 */
package com.galtator.openapp.viewmodel

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.annotation.MainThread
import androidx.annotation.RequiresApi
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galtator.assistant.sdk.adb.AssistantAdbClient
import com.galtator.assistant.sdk.adb.key.AdbKey
import com.galtator.assistant.sdk.utils.AssistantStorage
import com.galtator.assistant.sdk.utils.LogUtils
import com.galtator.openapp.context.AppContext
import com.galtator.utils.SystemProperties
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import moe.shizuku.manager.adb.AdbClient
import moe.shizuku.manager.adb.AdbPairingClient

@HiltViewModel
class VmActivationViewModel @Inject constructor(
    @Named("VmActivationDataStore") private val dataStore: DataStore<Preferences>,
    private val appSettingsViewModel: AppSettingsViewModel,
) : ViewModel() {
    private val maxPhantomKey = intPreferencesKey("max_phantom_processes")
    /**
     * Discovery clients for the pairing and connect ports; they are recreated by startAdbClients
     * and stopped after the limit is applied or when the view model is cleared.
     */
    private var pairingAdbClient: AssistantAdbClient? = null
    private var connectAdbClient: AssistantAdbClient? = null
    /**
     * The open ADB connection used for shell commands. It stays open after
     * applyMaxPhantomProcesses and is closed only in onCleared.
     */
    private var shizukuAdbClient: AdbClient? = null

    val wifiConnectedLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val adbWifiLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val developerOptionsLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val phantomMonitorLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val maxPhantomLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    fun hasWifiTransport(): Boolean {
        return try {
            val cm = AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            // Only the active network is checked, so a device whose active network is not Wi-Fi
            // reports false.
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun isDeveloperSettingsEnabled(): Boolean = try {
        Settings.Global.getInt(AppContext.getContext().contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
    } catch (_: Settings.SettingNotFoundException) {
        false
    }

    fun isAdbWifiEnabled(): Boolean = try {
        // Below Android 11 this short-circuits to false. getInt without a default throws when the
        // setting is absent, which the catch also turns into false.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            Settings.Global.getInt(AppContext.getContext().contentResolver, "adb_wifi_enabled") == 1
    } catch (e: Exception) {
        false
    }

    fun isPhantomMonitorOverridden(): Boolean = try {
        // 标志未设置或不为 true 时返回 true
        !SystemProperties.get("persist.sys.fflag.override.settings_enable_monitor_phantom_procs", null).toBoolean()
    } catch (e: Exception) {
        false
    }

    suspend fun isMaxPhantomProcessesRaised(): Boolean {
        // A missing key gives null, which becomes 0 and so false. After applyMaxPhantomProcesses
        // stores 1024, 1024 >= 256 gives true.
        val value = dataStore.data.mapToIntPreferences(this).first()
        return (value ?: 0) >= 256
    }

    /**
     * 用 Flow<Int?> 包装 Flow<Preferences>，取出 max_phantom_processes 的值。
     */
    private class PreferencesFlow(
        private val flow: Flow<Preferences>,
        private val model: VmActivationViewModel,
    ) : Flow<Int?> {
        /**
         * Emits one value per Preferences emission, and null when max_phantom_processes was never
         * written.
         */
        override suspend fun collect(collector: FlowCollector<Int?>) {
            flow.collect { prefs -> collector.emit(prefs[model.maxPhantomKey]) }
        }
    }

    private fun Flow<Preferences>.mapToIntPreferences(vm: VmActivationViewModel): Flow<Int?> =
        PreferencesFlow(this, vm)

    suspend fun fetchPhantomProcsArticleUrl(): String? {
        // Null when the app config could not be fetched or has no URL.
        return appSettingsViewModel.fetchAppConfig()?.phantomProcsArticleUrl
    }

    /**
     * Uses value rather than postValue, so LiveData requires the main thread here.
     */
    @MainThread
    fun setMaxPhantomProcessesFlag(isMaxPhantomProcesses: Boolean) {
        maxPhantomLiveData.value = isMaxPhantomProcesses
    }

    fun openDevelopmentSettings(context: Context, splitScreen: Boolean = false) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).apply {
                // NEW_TASK lets a non-Activity context start the settings screen. LAUNCH_ADJACENT
                // only takes effect together with it.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (splitScreen) {
                    addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT)
                }
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // A missing settings activity or a blocked launch is logged and otherwise ignored.
            e.printStackTrace()
        }
    }

    fun openDeviceInfoSettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_DEVICE_INFO_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openWifiSettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startAdbClients() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return

        // Stops earlier clients first so repeated calls don't leave old listeners running.
        pairingAdbClient?.stop()
        connectAdbClient?.stop()

        pairingAdbClient =
            AssistantAdbClient(AppContext.getContext(), AssistantAdbClient.TlsType.TLS_PAIRING)
                .apply {
                    setPortListener { LogUtils.log("adbParingPort: $it") }
                    // The field is set before start(), so it already refers to the new client
                    // while it starts; the outer assignment then sets the same object again.
                    pairingAdbClient = this
                    start()
                }

        connectAdbClient =
            AssistantAdbClient(AppContext.getContext(), AssistantAdbClient.TlsType.TLS_CONNECT)
                .apply {
                    setPortListener { LogUtils.log("adbConnectPort: $it") }
                    connectAdbClient = this
                    start()
                }
    }

    fun pairAdb(paringCode: String): Boolean {
        return try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
            // Port 0 covers both no pairing client and a client that has not reported a port yet;
            // pairing is refused in either case.
            val port = pairingAdbClient?.port() ?: 0
            if (port <= 0) return false

            // The key is built with no stored private key. Its private key is saved only after a
            // successful pairing and only when non-blank, and connectShizukuAdb later depends on
            // that saved key.
            val adbKey = AdbKey(null, AssistantStorage.getAppName())
            val adbPairingClient = AdbPairingClient("127.0.0.1", port, paringCode, adbKey)

            adbPairingClient.start().also { isSuccess ->
                if (isSuccess) {
                    adbKey.privateKey?.let {
                        if (it.isNotBlank()) {
                            AssistantStorage .saveRsaPrivateKey(it)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun refreshStates() {
        // Runs off the main thread, hence postValue for every LiveData.
        viewModelScope.launch(Dispatchers.Default) {
            wifiConnectedLiveData.postValue(hasWifiTransport())
            developerOptionsLiveData.postValue(isDeveloperSettingsEnabled())
            adbWifiLiveData.postValue(isAdbWifiEnabled())
            val phantomOverridden = isPhantomMonitorOverridden()
            phantomMonitorLiveData.postValue(phantomOverridden)
            val maxRaised = isMaxPhantomProcessesRaised()
            maxPhantomLiveData.postValue(maxRaised)
            // Phantom processes count as unblocked when either the monitor is overridden or the
            // stored limit is raised.
            appSettingsViewModel.setPhantomProcessesUnblocked(phantomOverridden || maxRaised)
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    fun connectShizukuAdb(): Boolean {
        // Needs both a reported connect port and a key saved by an earlier successful pairAdb;
        // without either, false is returned and nothing is stored.
        val port = connectAdbClient?.port() ?: 0
        if (port <= 0) return false

        val pk = AssistantStorage.getRsaPrivateKey()?.takeIf { it.isNotBlank() } ?: return false
        val key = AdbKey(pk, AssistantStorage.getAppName())
        val adbClient = AdbClient("127.0.0.1", port, key)

        adbClient.connect()

        // Stored only after connect() returns, so a throwing connect leaves the field null.
        shizukuAdbClient = adbClient
        return true
    }

    suspend fun applyMaxPhantomProcesses() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        // Connects lazily. The second check covers a connect attempt that returned false.
        if (shizukuAdbClient == null) connectShizukuAdb()
        if (shizukuAdbClient == null) return

        // 1024 clears the 256 threshold used by isMaxPhantomProcessesRaised.
        val value = 1024

        shizukuAdbClient?.shellCommand("device_config put activity_manager max_phantom_processes $value")

        // Written after the shell command, so the stored flag records that the command was sent.
        dataStore.edit { prefs ->
            prefs[maxPhantomKey] = value
        }

        // The port discovery clients are no longer needed once the command is sent; the shell
        // connection stays open.
        pairingAdbClient?.stop()
        connectAdbClient?.stop()
    }

    override fun onCleared() {
        // Releases every client held by this view model before the base cleanup runs.
        pairingAdbClient?.stop()
        connectAdbClient?.stop()
        shizukuAdbClient?.close()
        shizukuAdbClient = null
        super.onCleared()
    }
}
