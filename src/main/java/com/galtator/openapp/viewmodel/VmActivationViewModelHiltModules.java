/*
 * Registers VmActivationViewModel with Hilt through two modules. The key module, in the
 * activity-retained component, adds the class's full name to the view model key set. The binds
 * module, in the view model component, puts the class into the ViewModel map under the same
 * string. Hilt pairs a key with its binding by that name, so the two strings must match each other
 * and the real class name.
 */
package com.galtator.openapp.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@OriginatingElement(topLevelClass = VmActivationViewModel.class)
public final class VmActivationViewModelHiltModules {
  /**
   * The private constructor keeps the outer class a container for the two modules only.
   */
  private VmActivationViewModelHiltModules() {
  }

  /**
   * Adds the view model's class name to Hilt's view model key set.
   */
  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class VmActivationViewModelKeyModule {
    private VmActivationViewModelKeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must stay equal to the StringKey on bindViewModel in the binds module.
      return "com.galtator.openapp.viewmodel.VmActivationViewModel";
    }
  }

  /**
   * Binds the view model into Hilt's view model map under its class name.
   */
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class VmActivationViewModelBinds {
    private VmActivationViewModelBinds() {
    }

    @Binds
    @IntoMap
    @StringKey("com.galtator.openapp.viewmodel.VmActivationViewModel")
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(VmActivationViewModel vm);
  }
}
