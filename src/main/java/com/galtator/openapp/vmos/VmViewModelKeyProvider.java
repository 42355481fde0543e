/*
 * A Dagger Factory that supplies VmViewModel's key string. get() delegates to keyName(), which
 * reads the string from the key module and checks it for null. The factory is stateless, so
 * create() returns the one shared instance held in InstanceHolder.
 */
package com.galtator.openapp.vmos;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class VmViewModelKeyProvider implements Factory<String> {
  public static final class InstanceHolder {
    /**
     * Built when InstanceHolder is first loaded, which happens on the first create() call.
     */
    public static final VmViewModelKeyProvider INSTANCE = new VmViewModelKeyProvider();

    private InstanceHolder() {
    }

    public static VmViewModelKeyProvider getInstance() {
      return INSTANCE;
    }
  }

  @Override
  public String get() {
    return keyName();
  }

  public static VmViewModelKeyProvider create() {
    return InstanceHolder.getInstance();
  }

  public static String keyName() {
    // checkNotNullFromProvides throws on a null result. The module returns a literal, so this
    // check always passes.
    return Preconditions.checkNotNullFromProvides(VmViewModelHiltModules.VmViewModelKeyModule.provideViewModelKey());
  }
}
