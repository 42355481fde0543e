/*
 * Dagger factory for VmActivationViewModel. It keeps a provider for a preferences DataStore and
 * one for an AppSettingsViewModel. get() pulls one value from each and passes them through
 * newInstance to the constructor. create() builds the factory from the two providers, and
 * newInstance can be called directly with ready values. The qualifier metadata records that a
 * @Named qualifier is involved in its injection.
 */
package com.galtator.openapp.viewmodel;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class VmActivationViewModelFactory implements Factory<VmActivationViewModel> {
  public final Provider<DataStore<Preferences>> dataStoreProvider;

  public final Provider<AppSettingsViewModel> appSettingsViewModelProvider;

  public VmActivationViewModelFactory(Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<AppSettingsViewModel> appSettingsViewModelProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.appSettingsViewModelProvider = appSettingsViewModelProvider;
  }

  @Override
  public VmActivationViewModel get() {
    // A new VmActivationViewModel is built on every call. Whether the AppSettingsViewModel it
    // receives is shared depends on how that provider is scoped, not on this factory.
    return newInstance(dataStoreProvider.get(), appSettingsViewModelProvider.get());
  }

  public static VmActivationViewModelFactory create(
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<AppSettingsViewModel> appSettingsViewModelProvider) {
    return new VmActivationViewModelFactory(dataStoreProvider, appSettingsViewModelProvider);
  }

  /**
   * Argument order must match the constructor: data store first, then the settings view model.
   */
  public static VmActivationViewModel newInstance(DataStore<Preferences> dataStore,
      AppSettingsViewModel appSettingsViewModel) {
    return new VmActivationViewModel(dataStore, appSettingsViewModel);
  }
}
