/*
 * Base Application that owns the root component and fills MainApplication's fields at startup. The
 * component manager receives a supplier that builds a SingletonCImpl through AppComponentFactory,
 * with this application as the context module. onCreate() calls inject() before super.onCreate(),
 * and inject() casts the component to AppComponentEntryPoint.
 */
package com.galtator.openapp;

import androidx.annotation.CallSuper;
import androidx.multidex.MultiDexApplication;

public abstract class Hilt_MainApplication extends MultiDexApplication implements dagger.hilt.internal.GeneratedComponentManagerHolder {

  public boolean injected = false;

  public final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager =
      new dagger.hilt.android.internal.managers.ApplicationComponentManager(new dagger.hilt.android.internal.managers.ComponentSupplier() {
        @Override
        public Object get() {
          return AppComponentFactory.builder().applicationContextModule(new dagger.hilt.android.internal.modules.ApplicationContextModule(Hilt_MainApplication.this)).build();
        }
      });

  /**
   * Gets the component managed by this class.
   */
  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager() {
    return componentManager;
  }

  /**
   * Injects the members of {@link MainApplication}; only the first call does any work.
   */
  public void inject() {
    if (!injected) {
      // Set before injecting, so later or re-entrant calls to inject() return without injecting
      // again.
      injected = true;
      ((AppComponentEntryPoint) generatedComponent()).inject(((MainApplication) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }

  @Override
  @CallSuper
  public void onCreate() {
    // Runs before MultiDexApplication's onCreate, so a subclass that calls super.onCreate() first
    // sees its fields already set.
    inject();
    super.onCreate();
  }
}
