/*
 * Entry point in the fragment component through which Hilt_VmFragment injects VmFragment's fields
 * during onAttach.
 */
package com.galtator.openapp.ui.fragments;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = VmFragment.class)
@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
public interface VmFragmentInjector {
  void inject(VmFragment fragment);
}
