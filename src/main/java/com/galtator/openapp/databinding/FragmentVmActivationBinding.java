package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.galtator.openapp.AppResources;
import com.google.android.material.tabs.TabLayout;

/**
 * Activation page: tabs over a ViewPager, with the agreement line between them.
 * Root: ConstraintLayout
 */
public final class FragmentVmActivationBinding implements ViewBinding {
    /**
     * The root view itself, cast, not looked up by ID.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final TextView agreementText;

    @NonNull
    public final ViewPager viewPager;

    private FragmentVmActivationBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull TabLayout tabLayout,
            @NonNull TextView agreementText,
            @NonNull ViewPager viewPager
    ) {
        this.rootLayout = rootLayout;
        this.tabLayout = tabLayout;
        this.agreementText = agreementText;
        this.viewPager = viewPager;
    }

    @NonNull
    public static FragmentVmActivationBinding bind(@NonNull View rootView) {
        // Children are checked in field order; the first missing one is reported by its
        // resource name.
        int tabLayoutId = AppResources.IdRes.tab_layout;
        TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, tabLayoutId);
        if (tabLayout == null) {
            String resourceName = rootView.getResources().getResourceName(tabLayoutId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int agreementTextId = AppResources.IdRes.agreement_text;
        TextView agreementText = (TextView) ViewBindings.findChildViewById(rootView, agreementTextId);
        if (agreementText == null) {
            String resourceName = rootView.getResources().getResourceName(agreementTextId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int viewPagerId = AppResources.IdRes.view_pager;
        ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, viewPagerId);
        if (viewPager == null) {
            String resourceName = rootView.getResources().getResourceName(viewPagerId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        return new FragmentVmActivationBinding((ConstraintLayout) rootView, tabLayout, agreementText, viewPager);
    }

    @NonNull
    public static FragmentVmActivationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentVmActivationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so parent only supplies LayoutParams; attaching is done here.
        View rootView = inflater.inflate(AppResources.LayoutRes.fragment_vm_activation, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
