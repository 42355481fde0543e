package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.R;
import com.galtator.openapp.ui.view.AppVMOSTextureView;
import com.galtator.openapp.ui.view.CheckedImageView;
import com.galtator.openapp.ui.view.VmLoadingView;

/**
 * Views of fragment_vm: the surface card with loading view and texture view, and the control row.
 */
public final class FragmentVmBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout layoutFragmentContent;

    @NonNull
    public final CardView ivSurfaceCard;

    @NonNull
    public final VmLoadingView loadingView;

    @NonNull
    public final AppVMOSTextureView surfaceView;

    @NonNull
    public final LinearLayout surfaceViewLayout;

    @NonNull
    public final CheckedImageView ivTogglePower;

    @NonNull
    public final CheckedImageView cmTouch;

    @NonNull
    public final ImageView btnAppManager;

    @NonNull
    public final ImageView btnFileTransfer;

    @NonNull
    public final ImageView btnMaximizeVm;

    private FragmentVmBinding(@NonNull ConstraintLayout layoutFragmentContent, @NonNull CardView ivSurfaceCard,
            @NonNull VmLoadingView loadingView, @NonNull AppVMOSTextureView surfaceView,
            @NonNull LinearLayout surfaceViewLayout, @NonNull CheckedImageView ivTogglePower,
            @NonNull CheckedImageView cmTouch, @NonNull ImageView btnAppManager,
            @NonNull ImageView btnFileTransfer, @NonNull ImageView btnMaximizeVm) {
        this.layoutFragmentContent = layoutFragmentContent;
        this.ivSurfaceCard = ivSurfaceCard;
        this.loadingView = loadingView;
        this.surfaceView = surfaceView;
        this.surfaceViewLayout = surfaceViewLayout;
        this.ivTogglePower = ivTogglePower;
        this.cmTouch = cmTouch;
        this.btnAppManager = btnAppManager;
        this.btnFileTransfer = btnFileTransfer;
        this.btnMaximizeVm = btnMaximizeVm;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return layoutFragmentContent;
    }

    @NonNull
    public static FragmentVmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentVmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_vm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentVmBinding bind(@NonNull View rootView) {
        int id = R.id.iv_surface_card;
        CardView ivSurfaceCard = ViewBindings.findChildViewById(rootView, id);
        if (ivSurfaceCard != null) {
            id = R.id.loading_view;
            VmLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView != null) {
                id = R.id.surface_view;
                AppVMOSTextureView surfaceView = ViewBindings.findChildViewById(rootView, id);
                if (surfaceView != null) {
                    id = R.id.surface_view_layout;
                    LinearLayout surfaceViewLayout = ViewBindings.findChildViewById(rootView, id);
                    if (surfaceViewLayout != null) {
                        id = R.id.iv_toggle_power;
                        CheckedImageView ivTogglePower = ViewBindings.findChildViewById(rootView, id);
                        if (ivTogglePower != null) {
                            id = R.id.cm_touch;
                            CheckedImageView cmTouch = ViewBindings.findChildViewById(rootView, id);
                            if (cmTouch != null) {
                                id = R.id.btn_app_manager;
                                ImageView btnAppManager = ViewBindings.findChildViewById(rootView, id);
                                if (btnAppManager != null) {
                                    id = R.id.btn_file_transfer;
                                    ImageView btnFileTransfer = ViewBindings.findChildViewById(rootView, id);
                                    if (btnFileTransfer != null) {
                                        id = R.id.btn_maximize_vm;
                                        ImageView btnMaximizeVm = ViewBindings.findChildViewById(rootView, id);
                                        if (btnMaximizeVm != null) {
                                            return new FragmentVmBinding((ConstraintLayout) rootView, ivSurfaceCard,
                                                    loadingView, surfaceView, surfaceViewLayout, ivTogglePower, cmTouch,
                                                    btnAppManager, btnFileTransfer, btnMaximizeVm);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
