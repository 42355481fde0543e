/*
 * Fills the appSettingsRepository field of a MainApplication. injectMembers calls get() on the
 * held Provider once per call and passes the result to the static helper, which writes the field
 * directly.
 */
package com.galtator.openapp;

import com.galtator.openapp.repository.AppConfigRepository;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;
import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@dagger.internal.QualifierMetadata
public final class MainApplication_MembersInjector implements MembersInjector<MainApplication> {
  /**
   * Queried again on every injectMembers call. Whether repeated calls yield the same repository
   * depends on how the provider is bound.
   */
  public final Provider<AppConfigRepository> appSettingsRepositoryProvider;

  public MainApplication_MembersInjector(
      Provider<AppConfigRepository> appSettingsRepositoryProvider) {
    this.appSettingsRepositoryProvider = appSettingsRepositoryProvider;
  }

  public static MembersInjector<MainApplication> create(
      Provider<AppConfigRepository> appSettingsRepositoryProvider) {
    return new MainApplication_MembersInjector(appSettingsRepositoryProvider);
  }

  @InjectedFieldSignature("com.galtator.openapp.MainApplication.appSettingsRepository")
  public static void injectAppSettingsRepository(MainApplication instance,
      AppConfigRepository appSettingsRepository) {
    // Writes the field directly, so it must be visible from this package.
    instance.appSettingsRepository = appSettingsRepository;
  }

  @Override
  public void injectMembers(MainApplication instance) {
    injectAppSettingsRepository(instance, appSettingsRepositoryProvider.get());
  }
}
