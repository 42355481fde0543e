/*
 * Gives every RecyclerView item the same bottom gap, fixed in pixels when the decoration is built.
 */
package com.galtator.openapp.ui.view.stepperview.internal;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final int bottomSpacing;

    public VerticalSpaceItemDecoration(int bottomSpacingPx) {
        this.bottomSpacing = bottomSpacingPx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom side is set, and the last item gets the gap too.
        outRect.bottom = bottomSpacing;
    }
}
