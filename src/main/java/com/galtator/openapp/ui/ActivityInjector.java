package com.galtator.openapp.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Activity-scoped entry point that Hilt_SplashActivity casts its component to for injection.
 */
@OriginatingElement(topLevelClass = SplashActivity.class)
@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface ActivityInjector {
  void injectSplashActivity(SplashActivity activity);
}
