/*
 * Dagger factory for VmViewModel. It holds a provider for the Application and one for an
 * AppSettingsViewModel. get() takes one value from each and builds the view model through
 * newInstance. create() wraps the two providers in a new factory, and newInstance lets callers
 * construct the view model from values they already hold.
 */
package com.galtator.openapp.vmos;

import android.app.Application;

import com.galtator.openapp.viewmodel.AppSettingsViewModel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class VmViewModelFactory implements Factory<VmViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<AppSettingsViewModel> appSettingsViewModelProvider;

  public VmViewModelFactory(Provider<Application> applicationProvider,
      Provider<AppSettingsViewModel> appSettingsViewModelProvider) {
    this.applicationProvider = applicationProvider;
    this.appSettingsViewModelProvider = appSettingsViewModelProvider;
  }

  @Override
  public VmViewModel get() {
    // Both providers are queried, and a new VmViewModel is built, on each call.
    return newInstance(applicationProvider.get(), appSettingsViewModelProvider.get());
  }

  public static VmViewModelFactory create(Provider<Application> applicationProvider,
      Provider<AppSettingsViewModel> appSettingsViewModelProvider) {
    return new VmViewModelFactory(applicationProvider, appSettingsViewModelProvider);
  }

  /**
   * Argument order must match the constructor: application first, then the settings view model.
   */
  public static VmViewModel newInstance(Application application,
      AppSettingsViewModel appSettingsViewModel) {
    return new VmViewModel(application, appSettingsViewModel);
  }
}
