package com.galtator.openapp.ui.dialog.bottomsheet;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Material's bottom-sheet dialog that takes a prepared {@link BottomSheetBehavior}: its peek
 * height is applied to the dialog's own behaviour.
 */
public class BottomSheetDialog extends com.google.android.material.bottomsheet.BottomSheetDialog {
    public BottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public void setBehavior(BottomSheetBehavior<?> behavior) {
        getBehavior().setPeekHeight(behavior.getPeekHeight());
    }
}
