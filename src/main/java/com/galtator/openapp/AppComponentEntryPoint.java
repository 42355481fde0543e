/*
 * Declares the injection method for MainApplication. SingletonCImpl implements it, and
 * Hilt_MainApplication calls it through a cast.
 */
package com.galtator.openapp;

@dagger.hilt.codegen.OriginatingElement(topLevelClass = MainApplication.class)
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent.class)
@dagger.hilt.internal.GeneratedEntryPoint()
public interface AppComponentEntryPoint {
  // Inject statements
  void inject(MainApplication arg0);
}
