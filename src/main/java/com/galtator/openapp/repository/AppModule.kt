/*
 * Hilt module, installed in the singleton component, that supplies two Preferences DataStores and
 * builds the settings and VM view models directly. The two stores share one type, so they are told
 * apart only by their @Named qualifiers. VmViewModel receives the singleton AppSettingsViewModel,
 * so both view models work with one settings instance for the app's lifetime.
 */
package com.galtator.openapp.repository

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.galtator.openapp.viewmodel.AppSettingsViewModel
import com.galtator.openapp.vmos.VmViewModel
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * The preferencesDataStore delegate keeps one DataStore per file name for the process, so each
     * file name may back only one delegate.
     */
    private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

    private val Context.vmActivationDataStore: DataStore<Preferences> by preferencesDataStore(name = "vm_activation")

    @Provides
    @Singleton
    @Named("SettingsDataStore")
    fun provideSettingsDataStore(@ApplicationContext context: Context): DataStore<Preferences> {
        return context.settingsDataStore
    }


    @Provides
    @Singleton
    fun provideAppSettingsViewModel(
        application: Application,
        repository: AppConfigRepository
    ): AppSettingsViewModel {
        return AppSettingsViewModel(application, repository)
    }


    /**
     * This provider is not scoped, but the delegate still returns the same DataStore on every
     * call.
     */
    @Provides
    @Named("VmActivationDataStore")
    fun provideVmActivationDataStore(@ApplicationContext context: Context): DataStore<Preferences> {
        return context.vmActivationDataStore
    }


    /**
     * The AppSettingsViewModel passed in comes from the singleton provider above, not from a new
     * instance.
     */
    @Provides
    @Singleton
    fun provideVmViewModel(
        application: Application,
        settingsViewModel: AppSettingsViewModel
    ): VmViewModel {
        return VmViewModel(application, settingsViewModel)
    }
}
