/*
 * Binds a layout rooted at a ConstraintLayout and keeps 25 typed references to views inside it.
 * These are a toolbar, four ConstraintLayouts, seventeen SettingItemViews and three TextViews.
 * inflate builds the view tree and hands it to bind. bind resolves each id in a fixed order and
 * calls the 26-argument private constructor only when every lookup succeeds. On the first failure,
 * throwMissing turns that id into a NullPointerException carrying the resource name, so a binding
 * is never partly filled.
 */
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

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.FragmentToolbarKit;
import com.galtator.openapp.ui.view.SettingItemView;

public final class FragmentSettingsBinding implements ViewBinding {
    /**
     * Filled from the container id in bind, not from an id named after this field.
     */
    @NonNull
    public final ConstraintLayout topLayout;
    @NonNull
    public final ConstraintLayout accountLayout;
    /**
     * Fields are declared in no numeric order. The constructor and bind handle settingItem1 to
     * settingItem17 in numeric order, so match them by name, never by position in this list.
     */
    @NonNull
    public final SettingItemView settingItem2;
    @NonNull
    public final ConstraintLayout displayLayout;
    @NonNull
    public final SettingItemView settingItem5;
    @NonNull
    public final SettingItemView settingItem6;
    @NonNull
    public final SettingItemView settingItem7;
    @NonNull
    public final SettingItemView settingItem8;
    @NonNull
    public final SettingItemView settingItem9;
    @NonNull
    public final SettingItemView settingItem12;
    @NonNull
    public final TextView textView3;
    @NonNull
    public final SettingItemView settingItem4;
    @NonNull
    public final SettingItemView settingItem13;
    @NonNull
    public final SettingItemView settingItem15;
    @NonNull
    public final SettingItemView settingItem10;
    @NonNull
    public final SettingItemView settingItem14;
    @NonNull
    public final SettingItemView settingItem1;
    @NonNull
    public final ConstraintLayout aboutLayout;
    @NonNull
    public final TextView textView1;
    @NonNull
    public final SettingItemView settingItem17;
    @NonNull
    public final SettingItemView settingItem3;
    @NonNull
    public final SettingItemView settingItem16;
    @NonNull
    public final SettingItemView settingItem11;
    @NonNull
    public final TextView textView2;
    /**
     * Filled from the toolbar id; its type is FragmentToolbarKit, so a view with that id of
     * another type fails the assignment in bind.
     */
    @NonNull
    public final FragmentToolbarKit toolbar;
    /**
     * root is not looked up by id; it is the view passed to bind, cast to ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout root;

    /**
     * There are 26 positional parameters: 17 of type SettingItemView, 3 TextViews and 5
     * ConstraintLayouts counting root. Exchanging two of the same type still compiles, so the call
     * in bind must follow this exact order.
     */
    private FragmentSettingsBinding(
            @NonNull ConstraintLayout root,
            @NonNull ConstraintLayout topLayout,
            @NonNull FragmentToolbarKit toolbar,
            @NonNull ConstraintLayout accountLayout,
            @NonNull ConstraintLayout displayLayout,
            @NonNull ConstraintLayout aboutLayout,
            @NonNull SettingItemView settingItem1,
            @NonNull SettingItemView settingItem2,
            @NonNull SettingItemView settingItem3,
            @NonNull SettingItemView settingItem4,
            @NonNull SettingItemView settingItem5,
            @NonNull SettingItemView settingItem6,
            @NonNull SettingItemView settingItem7,
            @NonNull SettingItemView settingItem8,
            @NonNull SettingItemView settingItem9,
            @NonNull SettingItemView settingItem10,
            @NonNull SettingItemView settingItem11,
            @NonNull SettingItemView settingItem12,
            @NonNull SettingItemView settingItem13,
            @NonNull SettingItemView settingItem14,
            @NonNull SettingItemView settingItem15,
            @NonNull SettingItemView settingItem16,
            @NonNull SettingItemView settingItem17,
            @NonNull TextView textView1,
            @NonNull TextView textView2,
            @NonNull TextView textView3) {
        // Assignments are made by name, so their order here does not matter; only the parameter
        // order does.
        this.root = root;
        this.topLayout = topLayout;
        this.accountLayout = accountLayout;
        this.settingItem2 = settingItem2;
        this.displayLayout = displayLayout;
        this.settingItem5 = settingItem5;
        this.settingItem6 = settingItem6;
        this.settingItem7 = settingItem7;
        this.settingItem8 = settingItem8;
        this.settingItem9 = settingItem9;
        this.settingItem12 = settingItem12;
        this.textView3 = textView3;
        this.settingItem4 = settingItem4;
        this.settingItem13 = settingItem13;
        this.settingItem15 = settingItem15;
        this.settingItem10 = settingItem10;
        this.settingItem14 = settingItem14;
        this.settingItem1 = settingItem1;
        this.aboutLayout = aboutLayout;
        this.textView1 = textView1;
        this.settingItem17 = settingItem17;
        this.settingItem3 = settingItem3;
        this.settingItem16 = settingItem16;
        this.settingItem11 = settingItem11;
        this.textView2 = textView2;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so parent only supplies layout params; with attachToParent true
        // the following addView needs a non-null parent.
        View root = inflater.inflate(AppResources.LayoutRes.fragment_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View rootView) {
        // Locals are declared before the labeled block so they stay in scope for the constructor
        // call, and so id is still readable after a break.
        int id;
        ConstraintLayout topLayout;
        ConstraintLayout accountLayout;
        SettingItemView settingItem2;
        ConstraintLayout displayLayout;
        SettingItemView settingItem5;
        SettingItemView settingItem6;
        SettingItemView settingItem7;
        SettingItemView settingItem8;
        SettingItemView settingItem9;
        SettingItemView settingItem12;
        TextView textView3;
        SettingItemView settingItem4;
        SettingItemView settingItem13;
        SettingItemView settingItem15;
        SettingItemView settingItem10;
        SettingItemView settingItem14;
        SettingItemView settingItem1;
        ConstraintLayout aboutLayout;
        TextView textView1;
        SettingItemView settingItem17;
        SettingItemView settingItem3;
        SettingItemView settingItem16;
        SettingItemView settingItem11;
        TextView textView2;
        FragmentToolbarKit toolbar;
        // The order is container, toolbar, account_layout, display_layout, about_layout,
        // setting_item_1 to setting_item_17, then text_view_1 to text_view_3. The first failure is
        // the one reported. For example, if both setting_item_4 and text_view_2 are absent, the
        // message names setting_item_4 and nothing after it is searched.
        missingId:
        {
            // The container id fills topLayout. Another binding above also maps container, so
            // changing this id affects both layouts' bind logic.
            id = AppResources.IdRes.container;
            topLayout = ViewBindings.findChildViewById(rootView, id);
            if (topLayout == null) {
                break missingId;
            }

            id = AppResources.IdRes.toolbar;
            toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = AppResources.IdRes.account_layout;
            accountLayout = ViewBindings.findChildViewById(rootView, id);
            if (accountLayout == null) {
                break missingId;
            }

            id = AppResources.IdRes.display_layout;
            displayLayout = ViewBindings.findChildViewById(rootView, id);
            if (displayLayout == null) {
                break missingId;
            }

            id = AppResources.IdRes.about_layout;
            aboutLayout = ViewBindings.findChildViewById(rootView, id);
            if (aboutLayout == null) {
                break missingId;
            }

            // Each setting_item_N id fills settingItemN. Adding an item means adding a field, a
            // constructor parameter and assignment, a lookup here and an argument in the
            // constructor call, all in step.
            id = AppResources.IdRes.setting_item_1;
            settingItem1 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem1 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_2;
            settingItem2 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem2 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_3;
            settingItem3 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem3 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_4;
            settingItem4 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem4 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_5;
            settingItem5 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem5 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_6;
            settingItem6 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem6 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_7;
            settingItem7 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem7 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_8;
            settingItem8 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem8 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_9;
            settingItem9 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem9 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_10;
            settingItem10 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem10 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_11;
            settingItem11 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem11 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_12;
            settingItem12 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem12 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_13;
            settingItem13 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem13 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_14;
            settingItem14 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem14 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_15;
            settingItem15 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem15 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_16;
            settingItem16 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem16 == null) {
                break missingId;
            }

            id = AppResources.IdRes.setting_item_17;
            settingItem17 = ViewBindings.findChildViewById(rootView, id);
            if (settingItem17 == null) {
                break missingId;
            }

            // The TextView lookups come last, so they run only after every layout and setting item
            // has resolved.
            id = AppResources.IdRes.text_view_1;
            textView1 = ViewBindings.findChildViewById(rootView, id);
            if (textView1 == null) {
                break missingId;
            }

            id = AppResources.IdRes.text_view_2;
            textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            id = AppResources.IdRes.text_view_3;
            textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order exactly: root, topLayout,
            // toolbar, three layouts, items 1 to 17, then text views 1 to 3. The cast throws
            // ClassCastException if rootView is not a ConstraintLayout.
            return new FragmentSettingsBinding(((ConstraintLayout) rootView), topLayout, toolbar, accountLayout, displayLayout, aboutLayout, settingItem1, settingItem2, settingItem3, settingItem4, settingItem5, settingItem6, settingItem7, settingItem8, settingItem9, settingItem10, settingItem11, settingItem12, settingItem13, settingItem14, settingItem15, settingItem16, settingItem17, textView1, textView2, textView3);
        }
        // Reached only through a break, with id naming the lookup that returned null.
        return throwMissing(id, rootView);
    }

    @NonNull
    private static FragmentSettingsBinding throwMissing(int id, @NonNull View rootView) {
        // The id is resolved to its resource name for the message. An id unknown to these
        // resources makes getResourceName throw Resources.NotFoundException instead.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
