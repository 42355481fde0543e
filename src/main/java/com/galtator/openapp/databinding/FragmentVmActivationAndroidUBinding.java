package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.ButtonKit;
import com.galtator.openapp.ui.view.stepperview.VerticalStepperItemView;

/**
 * Android 14 activation page: developer options and child-process restriction steps with their buttons.
 * Root: NestedScrollView
 */
public final class FragmentVmActivationAndroidUBinding implements ViewBinding {
    @NonNull
    public final NestedScrollView rootView;

    @NonNull
    public final VerticalStepperItemView stepDeveloperOptions;

    @NonNull
    public final ButtonKit btnOpenDeviceInfo;

    @NonNull
    public final VerticalStepperItemView stepPhantomMonitor;

    @NonNull
    public final ButtonKit btnOpenDevelopmentSettings;

    @NonNull
    public final VerticalStepperItemView stepDone;

    private FragmentVmActivationAndroidUBinding(
            @NonNull NestedScrollView rootView,
            @NonNull VerticalStepperItemView stepDeveloperOptions,
            @NonNull ButtonKit btnOpenDeviceInfo,
            @NonNull VerticalStepperItemView stepPhantomMonitor,
            @NonNull ButtonKit btnOpenDevelopmentSettings,
            @NonNull VerticalStepperItemView stepDone
    ) {
        this.rootView = rootView;
        this.stepDeveloperOptions = stepDeveloperOptions;
        this.btnOpenDeviceInfo = btnOpenDeviceInfo;
        this.stepPhantomMonitor = stepPhantomMonitor;
        this.btnOpenDevelopmentSettings = btnOpenDevelopmentSettings;
        this.stepDone = stepDone;
    }

    @NonNull
    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentVmActivationAndroidUBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentVmActivationAndroidUBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so parent only supplies LayoutParams; attaching is done here.
        View root = inflater.inflate(AppResources.LayoutRes.fragment_vm_activation_android_u, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentVmActivationAndroidUBinding bind(@NonNull View rootView) {
        int id;
        // Children are looked up in field order; the first missing one is reported by its resource name.
        missingId: {
            id = AppResources.IdRes.step_developer_options;
            VerticalStepperItemView stepDeveloperOptions = ViewBindings.findChildViewById(rootView, id);
            if (stepDeveloperOptions == null) {
                break missingId;
            }

            id = AppResources.IdRes.btn_open_device_info;
            ButtonKit btnOpenDeviceInfo = ViewBindings.findChildViewById(rootView, id);
            if (btnOpenDeviceInfo == null) {
                break missingId;
            }

            id = AppResources.IdRes.step_phantom_monitor;
            VerticalStepperItemView stepPhantomMonitor = ViewBindings.findChildViewById(rootView, id);
            if (stepPhantomMonitor == null) {
                break missingId;
            }

            id = AppResources.IdRes.btn_open_development_settings;
            ButtonKit btnOpenDevelopmentSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnOpenDevelopmentSettings == null) {
                break missingId;
            }

            id = AppResources.IdRes.step_done;
            VerticalStepperItemView stepDone = ViewBindings.findChildViewById(rootView, id);
            if (stepDone == null) {
                break missingId;
            }

            return new FragmentVmActivationAndroidUBinding((NestedScrollView) rootView, stepDeveloperOptions, btnOpenDeviceInfo, stepPhantomMonitor, btnOpenDevelopmentSettings, stepDone);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
