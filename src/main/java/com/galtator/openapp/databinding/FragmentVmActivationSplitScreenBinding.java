package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.ButtonKit;
import com.galtator.openapp.ui.view.stepperview.VerticalStepperItemView;

/**
 * Split-screen activation page: five steps with the settings buttons, the pairing code field and Activate.
 * Root: NestedScrollView
 */
public final class FragmentVmActivationSplitScreenBinding implements ViewBinding {
    @NonNull
    public final NestedScrollView rootView;

    @NonNull
    public final VerticalStepperItemView stepWifi;

    @NonNull
    public final VerticalStepperItemView stepDeveloperOptions;

    @NonNull
    public final VerticalStepperItemView stepAdbWifi;

    @NonNull
    public final ButtonKit btnDevelopmentSettings;

    @NonNull
    public final ButtonKit btnSplitScreen;

    @NonNull
    public final VerticalStepperItemView stepMaxPhantom;

    @NonNull
    public final EditText etPairingCode;

    @NonNull
    public final ButtonKit btnActivate;

    @NonNull
    public final VerticalStepperItemView stepFinish;

    private FragmentVmActivationSplitScreenBinding(
            @NonNull NestedScrollView rootView,
            @NonNull VerticalStepperItemView stepWifi,
            @NonNull VerticalStepperItemView stepDeveloperOptions,
            @NonNull VerticalStepperItemView stepAdbWifi,
            @NonNull ButtonKit btnDevelopmentSettings,
            @NonNull ButtonKit btnSplitScreen,
            @NonNull VerticalStepperItemView stepMaxPhantom,
            @NonNull EditText etPairingCode,
            @NonNull ButtonKit btnActivate,
            @NonNull VerticalStepperItemView stepFinish
    ) {
        this.rootView = rootView;
        this.stepWifi = stepWifi;
        this.stepDeveloperOptions = stepDeveloperOptions;
        this.stepAdbWifi = stepAdbWifi;
        this.btnDevelopmentSettings = btnDevelopmentSettings;
        this.btnSplitScreen = btnSplitScreen;
        this.stepMaxPhantom = stepMaxPhantom;
        this.etPairingCode = etPairingCode;
        this.btnActivate = btnActivate;
        this.stepFinish = stepFinish;
    }

    @NonNull
    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentVmActivationSplitScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentVmActivationSplitScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so parent only supplies LayoutParams; attaching is done here.
        View root = inflater.inflate(AppResources.LayoutRes.fragment_vm_activation_split_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentVmActivationSplitScreenBinding bind(@NonNull View rootView) {
        int id;
        // Children are looked up in field order; the first missing one is reported by its resource name.
        missingId: {
            id = AppResources.IdRes.step_wifi;
            VerticalStepperItemView stepWifi = ViewBindings.findChildViewById(rootView, id);
            if (stepWifi == null) {
                break missingId;
            }

            id = AppResources.IdRes.step_developer_options;
            VerticalStepperItemView stepDeveloperOptions = ViewBindings.findChildViewById(rootView, id);
            if (stepDeveloperOptions == null) {
                break missingId;
            }

            id = AppResources.IdRes.step_adb_wifi;
            VerticalStepperItemView stepAdbWifi = ViewBindings.findChildViewById(rootView, id);
            if (stepAdbWifi == null) {
                break missingId;
            }

            id = AppResources.IdRes.btn_development_settings;
            ButtonKit btnDevelopmentSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnDevelopmentSettings == null) {
                break missingId;
            }

            id = AppResources.IdRes.btn_split_screen;
            ButtonKit btnSplitScreen = ViewBindings.findChildViewById(rootView, id);
            if (btnSplitScreen == null) {
                break missingId;
            }

            id = AppResources.IdRes.step_max_phantom;
            VerticalStepperItemView stepMaxPhantom = ViewBindings.findChildViewById(rootView, id);
            if (stepMaxPhantom == null) {
                break missingId;
            }

            id = AppResources.IdRes.et_pairing_code;
            EditText etPairingCode = ViewBindings.findChildViewById(rootView, id);
            if (etPairingCode == null) {
                break missingId;
            }

            id = AppResources.IdRes.btn_activate;
            ButtonKit btnActivate = ViewBindings.findChildViewById(rootView, id);
            if (btnActivate == null) {
                break missingId;
            }

            id = AppResources.IdRes.step_finish;
            VerticalStepperItemView stepFinish = ViewBindings.findChildViewById(rootView, id);
            if (stepFinish == null) {
                break missingId;
            }

            return new FragmentVmActivationSplitScreenBinding((NestedScrollView) rootView, stepWifi, stepDeveloperOptions, stepAdbWifi, btnDevelopmentSettings, btnSplitScreen, stepMaxPhantom, etPairingCode, btnActivate, stepFinish);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
