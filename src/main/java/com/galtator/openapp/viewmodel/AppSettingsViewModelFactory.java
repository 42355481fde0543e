/*
 * Dagger factory for AppSettingsViewModel. It holds a provider for the Application and one for the
 * AppConfigRepository. get() pulls one value from each and passes both to newInstance, which calls
 * the constructor. create() builds the factory from the two providers, and newInstance can also be
 * called directly with values already in hand.
 */
package com.galtator.openapp.viewmodel;

import android.app.Application;

import com.galtator.openapp.repository.AppConfigRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppSettingsViewModelFactory implements Factory<AppSettingsViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<AppConfigRepository> repositoryProvider;

  public AppSettingsViewModelFactory(Provider<Application> applicationProvider,
      Provider<AppConfigRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AppSettingsViewModel get() {
    // Both providers are asked again on every call, and a new view model is built each time.
    // Nothing is cached here.
    return newInstance(applicationProvider.get(), repositoryProvider.get());
  }

  public static AppSettingsViewModelFactory create(Provider<Application> applicationProvider,
      Provider<AppConfigRepository> repositoryProvider) {
    return new AppSettingsViewModelFactory(applicationProvider, repositoryProvider);
  }

  public static AppSettingsViewModel newInstance(Application application,
      AppConfigRepository repository) {
    return new AppSettingsViewModel(application, repository);
  }
}
