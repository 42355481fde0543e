package com.galtator.openapp;

/**
 * Hilt_MainApplication.inject() casts its component to this interface before calling inject.
 */
@dagger.hilt.codegen.a(topLevelClass = MainApplication.class)
@dagger.hilt.e(dagger.hilt.components.a.class)
@dagger.hilt.internal.e()
public interface AppComponentEntryPoint {
  // Inject statements
  void inject(MainApplication arg0);
}
