/*
 * Holds the views of the main screen. inflate builds activity_main, then bind fetches the
 * ViewPager and BottomNavigationView by id and stores them with the ConstraintLayout root. A
 * missing child ends bind with a NullPointerException naming its id.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galtator.openapp.AppResources;

/**
 * 主界面布局
 * 根布局：constraint.ConstraintLayout
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    private ActivityMainBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull ViewPager viewPager,
            @NonNull BottomNavigationView bottomNavigation
    ) {
        this.rootLayout = rootLayout;
        this.viewPager = viewPager;
        this.bottomNavigation = bottomNavigation;
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int viewPagerId = AppResources.IdRes.view_pager;
        // If the root is not a ViewGroup, findChildViewById returns null and this first lookup
        // already throws.
        ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, viewPagerId);
        if (viewPager == null) {
            String resourceName = rootView.getResources().getResourceName(viewPagerId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // Checked after the pager, so when both views are absent only view_pager is named.
        int bottomNavigationId = AppResources.IdRes.bottom_navigation;
        BottomNavigationView bottomNavigation = (BottomNavigationView) ViewBindings.findChildViewById(rootView, bottomNavigationId);
        if (bottomNavigation == null) {
            String resourceName = rootView.getResources().getResourceName(bottomNavigationId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // A root that is a ViewGroup but not a ConstraintLayout throws ClassCastException here.
        return new ActivityMainBinding((ConstraintLayout) rootView, viewPager, bottomNavigation);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only to size the root; attachment happens in the next step.
        View rootView = inflater.inflate(AppResources.LayoutRes.activity_main, parent, false);
        if (attachToParent) {
            // addView comes before bind, so a failing bind leaves the view attached to parent.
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
