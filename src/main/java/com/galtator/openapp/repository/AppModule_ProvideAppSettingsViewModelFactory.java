package com.galtator.openapp.repository;

import android.app.Application;

import com.galtator.openapp.viewmodel.AppSettingsViewModel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Dagger factory for AppModule.provideAppSettingsViewModel.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AppModule_ProvideAppSettingsViewModelFactory implements Factory<AppSettingsViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<AppConfigRepository> repositoryProvider;

  public AppModule_ProvideAppSettingsViewModelFactory(Provider<Application> applicationProvider,
      Provider<AppConfigRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AppSettingsViewModel get() {
    return provideAppSettingsViewModel(applicationProvider.get(), repositoryProvider.get());
  }

  public static AppModule_ProvideAppSettingsViewModelFactory create(
      Provider<Application> applicationProvider, Provider<AppConfigRepository> repositoryProvider) {
    return new AppModule_ProvideAppSettingsViewModelFactory(applicationProvider, repositoryProvider);
  }

  public static AppSettingsViewModel provideAppSettingsViewModel(Application application,
      AppConfigRepository repository) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppSettingsViewModel(application, repository));
  }
}
