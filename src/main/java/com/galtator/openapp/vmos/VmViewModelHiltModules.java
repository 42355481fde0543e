/*
 * Registers VmViewModel with Hilt through two modules. One, in the activity-retained component,
 * adds the class's full name to the view model key set. The other, in the view model component,
 * binds the class into the ViewModel map under the same string. Hilt pairs the two by this string,
 * so both must equal the class's fully qualified name.
 */
package com.galtator.openapp.vmos;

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

@OriginatingElement(topLevelClass = VmViewModel.class)
public final class VmViewModelHiltModules {
  /**
   * The private constructor keeps this class a grouping of the two modules only.
   */
  private VmViewModelHiltModules() {
  }

  /**
   * Adds the view model's class name to Hilt's view model key set.
   */
  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class VmViewModelKeyModule {
    private VmViewModelKeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // Must stay identical to the StringKey on bindViewModel below.
      return "com.galtator.openapp.vmos.VmViewModel";
    }
  }

  /**
   * Binds the view model into Hilt's view model map under its class name.
   */
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class VmViewModelBinds {
    private VmViewModelBinds() {
    }

    @Binds
    @IntoMap
    @StringKey("com.galtator.openapp.vmos.VmViewModel")
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(VmViewModel vm);
  }
}
