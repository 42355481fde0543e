package com.galtator.openapp.ui.activities;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Activity-scoped entry point that VmRenderActivity's Hilt base casts its component to for injection.
 */
@OriginatingElement(topLevelClass = VmRenderActivity.class)
@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface HostActivityInjector {
  void injectVmRenderActivity(VmRenderActivity activity);
}
