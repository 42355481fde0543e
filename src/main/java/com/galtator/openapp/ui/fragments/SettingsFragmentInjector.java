/*
 * Entry point installed in the fragment component; its inject method is what Hilt_SettingsFragment
 * calls to fill SettingsFragment's injected fields.
 */
package com.galtator.openapp.ui.fragments;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = SettingsFragment.class)
@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
public interface SettingsFragmentInjector {
  void inject(SettingsFragment fragment);
}
