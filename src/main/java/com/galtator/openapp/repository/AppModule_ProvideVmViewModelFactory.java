package com.galtator.openapp.repository;

import android.app.Application;

import com.galtator.openapp.viewmodel.AppSettingsViewModel;
import com.galtator.openapp.vmos.VmViewModel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Dagger factory for AppModule.provideVmViewModel.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AppModule_ProvideVmViewModelFactory implements Factory<VmViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<AppSettingsViewModel> settingsViewModelProvider;

  public AppModule_ProvideVmViewModelFactory(Provider<Application> applicationProvider,
      Provider<AppSettingsViewModel> settingsViewModelProvider) {
    this.applicationProvider = applicationProvider;
    this.settingsViewModelProvider = settingsViewModelProvider;
  }

  @Override
  public VmViewModel get() {
    return provideVmViewModel(applicationProvider.get(), settingsViewModelProvider.get());
  }

  public static AppModule_ProvideVmViewModelFactory create(Provider<Application> applicationProvider,
      Provider<AppSettingsViewModel> settingsViewModelProvider) {
    return new AppModule_ProvideVmViewModelFactory(applicationProvider, settingsViewModelProvider);
  }

  public static VmViewModel provideVmViewModel(Application application,
      AppSettingsViewModel settingsViewModel) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideVmViewModel(application, settingsViewModel));
  }
}
