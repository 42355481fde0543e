/*
 * Exposes app settings to the UI as LiveData and applies changes to them. Persisted toggles come
 * from AppConfigRepository flows, and their setters only write through the repository in
 * viewModelScope, so the matching LiveData changes when the flow emits again. Sdcard link state,
 * keep-alive and new-version data are held in lazily created MutableLiveData that this class
 * updates itself. Some setters act on the app from getForegroundApp before saving the new value.
 */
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
import com.galtator.openapp.BuildConfig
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

    /**
     * asLiveData collects the flow only while the LiveData has active observers, so value stays
     * null until something observes it and the flow emits.
     */
    private val fullscreenLiveData: LiveData<Boolean> = repository.getFullscreenFlow().asLiveData()
    private val clipboardShareLiveData: LiveData<Boolean> = repository.getClipboardShareFlow().asLiveData()
    private val cameraPenetrateState: LiveData<Boolean> = repository.getCameraPenetrateFlow().asLiveData()
    private val pipEnabledLiveData: LiveData<Boolean> = repository.getPipEnabledFlow().asLiveData()
    /**
     * Read once on first access; linkSdcards and unlinkSdcards keep it current after that.
     */
    @get:JvmName("sdcardLinkedLiveDataLazy") private val sdcardLinkedLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData(hasLocalSdcard())
    }
    /**
     * Read once with AppContext.context on first access; only refreshKeepAlive updates it later.
     */
    @get:JvmName("keepAliveLiveDataLazy") private val keepAliveLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData(ContextUtils.isKeepAliveEnabled(AppContext.context))
    }
    /**
     * Holds no value until checkNewVersion posts either newer version data or null.
     */
    @get:JvmName("newVersionLiveDataLazy") private val newVersionLiveData: MutableLiveData<NewVersionData?> by lazy { MutableLiveData() }
    private val gyroEnabledLiveData: LiveData<Boolean> = repository.getGyroEnabledFlow().asLiveData()

    /** 异步拉取 AppConfig */
    suspend fun fetchAppConfig(): AppConfigData? = repository.getAppConfig()

    fun getKeepAliveLiveData() = keepAliveLiveData
    fun getNewVersionLiveData() = newVersionLiveData
    fun getClipboardShareLiveData() = clipboardShareLiveData
    fun getCameraPenetrateState() = cameraPenetrateState
    /**
     * Suspends until the flow's first emission and returns it, without needing an observer.
     */
    suspend fun fetchFullscreenOnce() = repository.getFullscreenFlow().first()
    fun getFullscreenLiveData() = fullscreenLiveData
    fun getPipEnabledLiveData() = pipEnabledLiveData
    fun getSdcardLinkedLiveData() = sdcardLinkedLiveData
    suspend fun fetchPhantomProcessesUnblockedOnce() = repository.getPhantomProcessesFlow().first()
    /**
     * Elvis binds tighter than &&, so this is isOreoOrLater() && (value ?: false). The value stays
     * null, and so reads false, until something observes getPipEnabledLiveData().
     */
    fun isFloatingEnabled() = isOreoOrLater() && pipEnabledLiveData.value ?: false
    fun getGyroEnabledLiveData() = gyroEnabledLiveData
    fun isOreoOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * Writes the setting that fetchFullscreenOnce and getFullscreenLiveData read.
     */
    fun setFullscreen(enabled: Boolean) {
        viewModelScope.launch { repository.setFullscreen(enabled) }
    }

    @MainThread
    fun refreshKeepAlive(context: Context) {
        // setValue is used here, which LiveData allows only on the main thread.
        keepAliveLiveData.value = ContextUtils.isKeepAliveEnabled(context)
    }

    /**
     * Writes the setting behind getPipEnabledLiveData and isFloatingEnabled.
     */
    fun setPipEnabled(enabled: Boolean) {
        viewModelScope.launch { repository.setPipEnabled(enabled) }
    }

    fun checkNewVersion() {
        viewModelScope.launch(Dispatchers.IO) {
            // A fetched versionCode of 12 against a build's 11 keeps the data; 11 or lower turns
            // it into null.
            val data = AppRepository.fetchNewVersion()?.takeIf { it.versionCode > BuildConfig.VERSION_CODE }
            // Data is posted only if routeUri or downloadUrl is non-empty; a null result makes
            // both checks fail and posts null. postValue is needed because this runs on the IO
            // dispatcher.
            if (!data?.routeUri.isNullOrEmpty() || !data?.downloadUrl.isNullOrEmpty()) {
                newVersionLiveData.postValue(data)
            } else {
                newVersionLiveData.postValue(null)
            }
        }
    }

    fun linkSdcards() {
        viewModelScope.launch {
            // The link state is read again after mounting rather than assumed to be true.
            mountSdcards()
            sdcardLinkedLiveData.postValue(hasLocalSdcard())
        }
    }

    fun unlinkSdcards() {
        viewModelScope.launch {
            // The state is re-read after removal, so it can stay true if a local sdcard is still
            // found.
            removeSharedSdcards()
            sdcardLinkedLiveData.postValue(hasLocalSdcard())
        }
    }

    fun setCameraPenetrate(enabled: Boolean) {
        viewModelScope.launch {
            // releaseVm runs on the foreground app, if there is one, before the new value is
            // saved.
            getForegroundApp()?.releaseVm()
            repository.setCameraPenetrate(enabled)
        }
    }

    fun setClipboardShare(enabled: Boolean) {
        viewModelScope.launch {
            // The foreground app receives the new flag through setPowerState before it is
            // persisted.
            getForegroundApp()?.setPowerState(enabled)
            repository.setClipboardShare(enabled)
        }
    }

    fun setGyroEnabled(enabled: Boolean) {
        viewModelScope.launch {
            // Only turning the gyro on releases the foreground app's VM; turning it off just
            // saves.
            if (enabled) {
                getForegroundApp()?.releaseVm()
            }
            repository.setGyroEnabled(enabled)
        }
    }

    /**
     * This does not update keepAliveLiveData; call refreshKeepAlive afterwards.
     */
    @MainThread
    fun toggleKeepAlive(context: Context) {
        if (ContextUtils.isKeepAliveEnabled(context)) {
            ContextUtils.disable(context)
        } else {
            ContextUtils.enable(context)
        }
    }

    /**
     * Unlike the other setters, this suspends in the caller's scope, so the caller waits for the
     * write.
     */
    suspend fun setPhantomProcessesUnblocked(unblocked: Boolean) {
        repository.setPhantomProcessesUnblocked(unblocked)
    }
}
