/*
 * Binds a layout rooted at a ConstraintLayout that contains a ViewPager and a Material TabLayout.
 * inflate produces the view tree and calls bind. bind finds the pager first and then the tabs, and
 * builds the binding through the private constructor only if both exist. A missing id is turned
 * into a NullPointerException by throwMissing, naming the resource.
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

import com.google.android.material.tabs.TabLayout;
import com.galtator.openapp.AppResources;

public final class FragmentInstallAppBinding implements ViewBinding {
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ViewPager viewPager;
    @NonNull
    public final ConstraintLayout root;

    private FragmentInstallAppBinding(
            @NonNull ConstraintLayout root,
            @NonNull ViewPager viewPager,
            @NonNull TabLayout tabLayout) {
        this.root = root;
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentInstallAppBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentInstallAppBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached so parent only supplies layout params; addView then runs only when
        // attachToParent is true, which requires parent to be non-null.
        View root = inflater.inflate(AppResources.LayoutRes.fragment_install_app, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentInstallAppBinding bind(@NonNull View rootView) {
        int id;
        ViewPager viewPager;
        TabLayout tabLayout;
        // view_pager is checked before tab_layout, so when both are absent the exception names
        // view_pager and tab_layout is not searched.
        missingId:
        {
            id = AppResources.IdRes.view_pager;
            viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            id = AppResources.IdRes.tab_layout;
            tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            // Throws ClassCastException if rootView is not a ConstraintLayout.
            return new FragmentInstallAppBinding(((ConstraintLayout) rootView), viewPager, tabLayout);
        }
        return throwMissing(id, rootView);
    }

    @NonNull
    private static FragmentInstallAppBinding throwMissing(int id, @NonNull View rootView) {
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
