package com.galtator.openapp.ui.dialog.bottomsheet;

import android.view.View;

/**
 * The app's bottom-sheet behaviour: material's, configured before it is handed to
 * {@link BottomSheetDialog#setBehavior}.
 */
public class BottomSheetBehavior<V extends View> extends com.google.android.material.bottomsheet.BottomSheetBehavior<V> {
    public BottomSheetBehavior() {
        super();
    }
}
