/*
 * A Dagger Factory that supplies VmActivationViewModel's key string. get() delegates to keyName(),
 * which reads the string from the key module and checks it for null. The factory has no state, so
 * create() always returns the single instance held in InstanceHolder.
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
public final class VmActivationViewModelKeyProvider implements Factory<String> {
  public static final class InstanceHolder {
    /**
     * Initialised when InstanceHolder first loads, which happens on the first create() call.
     */
    public static final VmActivationViewModelKeyProvider INSTANCE = new VmActivationViewModelKeyProvider();

    private InstanceHolder() {
    }

    public static VmActivationViewModelKeyProvider getInstance() {
      return INSTANCE;
    }
  }

  @Override
  public String get() {
    return keyName();
  }

  public static VmActivationViewModelKeyProvider create() {
    return InstanceHolder.getInstance();
  }

  public static String keyName() {
    // checkNotNullFromProvides throws if the @Provides method returns null. The literal it returns
    // is never null, so this check always passes.
    return Preconditions.checkNotNullFromProvides(VmActivationViewModelHiltModules.VmActivationViewModelKeyModule.provideViewModelKey());
  }
}
