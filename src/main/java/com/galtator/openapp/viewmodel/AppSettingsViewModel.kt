package com.galtator.openapp.viewmodel

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.annotation.MainThread
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.ktx.ContextUtils
import com.galtator.openapp.ktx.removeSharedSdcards
import com.galtator.openapp.ktx.getForegroundApp
import com.galtator.openapp.ktx.hasLocalSdcard
import com.galtator.openapp.ktx.mountSdcards
import com.galtator.openapp.repository.AppConfigRepository
import com.galtator.openapp.repository.AppRepository
import com.galtator.openapp.response.AppConfigData
import com.galtator.openapp.response.NewVersionData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

@HiltViewModel
class AppSettingsViewModel @Inject constructor(
    application: Application,
    private val repository: AppConfigRepository
) : AndroidViewModel(application) {

    private val keepAliveLiveData: LiveData<Boolean> = repository.getFullscreenFlow().asLiveData()
    private val rootState: LiveData<Boolean> = repository.getClipboardShareFlow().asLiveData()
    private val cameraPenetrateState: LiveData<Boolean> = repository.getCameraPenetrateFlow().asLiveData()
    private val blockedLiveData: LiveData<Boolean> = repository.getPipEnabledFlow().asLiveData()
    /**
     * Read once on first access; refreshStored and resetStored keep it current after that.
     */
    @get:JvmName("storedLiveDataLazy") private val storedLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData(hasLocalSdcard())
    }
    @get:JvmName("checkedLiveDataLazy") private val checkedLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData(ContextUtils.isChecked(AppContext.context))
    }
    @get:JvmName("newVersionLiveDataLazy") private val newVersionLiveData: MutableLiveData<NewVersionData?> by lazy { MutableLiveData() }
    private val debugLiveData: LiveData<Boolean> = repository.getGyroEnabledFlow().asLiveData()

    /** 异步拉取 AppConfig */
    suspend fun fetchAppConfig(): AppConfigData? = repository.getAppConfig()

    fun getCheckedLiveData() = checkedLiveData
    fun getNewVersionLiveData() = newVersionLiveData
    fun getRootLiveData() = rootState
    fun getCameraPenetrateState() = cameraPenetrateState
    suspend fun fetchKeepAliveOnce() = repository.getFullscreenFlow().first()
    fun getKeepAliveLiveData() = keepAliveLiveData
    fun getBlockedLiveData() = blockedLiveData
    fun getStoredLiveData() = storedLiveData
    suspend fun fetchNotifyOnce() = repository.getPhantomProcessesFlow().first()
    /**
     * Elvis binds tighter than &&, so this is isOreoOrLater() && (value ?: false). The value stays
     * null, and so reads false, until something observes getBlockedLiveData().
     */
    fun isFloatingEnabled() = isOreoOrLater() && blockedLiveData.value ?: false
    fun getDebugLiveData() = debugLiveData
    fun isOreoOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * Writes the setting that fetchKeepAliveOnce and getKeepAliveLiveData read.
     */
    fun setNotifyEnabled(enabled: Boolean) {
        viewModelScope.launch { repository.setFullscreen(enabled) }
    }

    @MainThread
    fun refreshChecked(context: Context) {
        checkedLiveData.value = ContextUtils.isChecked(context)
    }

    /**
     * Writes the setting behind getBlockedLiveData and isFloatingEnabled.
     */
    fun setBlocked(blocked: Boolean) {
        viewModelScope.launch { repository.setPipEnabled(blocked) }
    }

    fun checkNewVersion() {
        viewModelScope.launch(Dispatchers.IO) {
            // Version info with versionCode 20002 or lower is treated as no update.
            val data = AppRepository.fetchNewVersion()?.takeIf { it.versionCode > 20002 }
            // A null result makes both checks true, so only data with a non-empty routeUri or
            // downloadUrl is posted; anything else clears the value to null.
            if (!data?.routeUri.isNullOrEmpty() || !data?.downloadUrl.isNullOrEmpty()) {
                // postValue is needed because this runs on Dispatchers.IO.
                newVersionLiveData.postValue(data)
            } else {
                newVersionLiveData.postValue(null)
            }
        }
    }

    fun refreshStored() {
        viewModelScope.launch {
            // Mount first so hasLocalSdcard reflects the new mounts.
            mountSdcards()
            storedLiveData.postValue(hasLocalSdcard())
        }
    }

    fun resetStored() {
        viewModelScope.launch {
            removeSharedSdcards()
            storedLiveData.postValue(hasLocalSdcard())
        }
    }

    fun setAutoStart(enabled: Boolean) {
        viewModelScope.launch {
            // The foreground app is released before the setting is stored; with no foreground app,
            // only the setting is written.
            getForegroundApp()?.releaseVm()
            repository.setCameraPenetrate(enabled)
        }
    }

    fun setRootMode(enabled: Boolean) {
        viewModelScope.launch {
            getForegroundApp()?.setPowerState(enabled)
            repository.setClipboardShare(enabled)
        }
    }

    fun setDebugMode(enabled: Boolean) {
        viewModelScope.launch {
            // Release happens only when enabling; disabling just stores the setting.
            if (enabled) {
                getForegroundApp()?.releaseVm()
            }
            repository.setGyroEnabled(enabled)
        }
    }

    /**
     * This does not update checkedLiveData; call refreshChecked afterwards.
     */
    @MainThread
    fun toggleChecked(context: Context) {
        if (ContextUtils.isChecked(context)) {
            ContextUtils.disable(context)
        } else {
            ContextUtils.enable(context)
        }
    }

    suspend fun setUnblocked(unblocked: Boolean) {
        repository.setPhantomProcessesUnblocked(unblocked)
    }
}
