/*
 * A Dagger Factory that supplies AppSettingsViewModel's key string. get() and keyName() both
 * return the string from the key module, checked for null by Preconditions. The factory holds no
 * state, so create() always hands back the one instance kept in InstanceHolder.
 */
package com.galtator.openapp.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class AppSettingsViewModelKeyProvider implements Factory<String> {
  public static final class InstanceHolder {
    /**
     * Created when InstanceHolder is first loaded, which happens on the first create() call.
     */
    public static final AppSettingsViewModelKeyProvider INSTANCE = new AppSettingsViewModelKeyProvider();

    private InstanceHolder() {
    }

    public static AppSettingsViewModelKeyProvider getInstance() {
      return INSTANCE;
    }
  }

  @Override
  public String get() {
    return keyName();
  }

  public static AppSettingsViewModelKeyProvider create() {
    return InstanceHolder.getInstance();
  }

  public static String keyName() {
    // checkNotNullFromProvides throws if the @Provides method returns null. A string literal is
    // never null, so this call always passes.
    return Preconditions.checkNotNullFromProvides(AppSettingsViewModelHiltModules.AppSettingsViewModelKeyModule.provideViewModelKey());
  }
}
