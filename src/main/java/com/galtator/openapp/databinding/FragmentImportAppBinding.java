/*
 * Binds a layout rooted at a ConstraintLayout and keeps typed references to a ButtonKit, an
 * EditText and a RecyclerView inside it. inflate creates the view tree and passes it to bind. bind
 * resolves the ids in a fixed order and calls the private constructor only when all three are
 * present. The first id that cannot be found is reported through throwMissing as a
 * NullPointerException naming the resource.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.ButtonKit;

public final class FragmentImportAppBinding implements ViewBinding {
    @NonNull
    public final RecyclerView appList;
    @NonNull
    public final ButtonKit importButton;
    @NonNull
    public final EditText urlInput;
    @NonNull
    public final ConstraintLayout root;

    /**
     * The parameter order (importButton, urlInput, appList) differs from the field order. Every
     * parameter has a distinct type, so a misordered call here fails to compile rather than
     * binding the wrong view.
     */
    private FragmentImportAppBinding(
            @NonNull ConstraintLayout root,
            @NonNull ButtonKit importButton,
            @NonNull EditText urlInput,
            @NonNull RecyclerView appList) {
        this.root = root;
        this.appList = appList;
        this.importButton = importButton;
        this.urlInput = urlInput;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentImportAppBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentImportAppBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is passed as false so parent only supplies layout params. Attaching happens
        // on the next line and needs a non-null parent.
        View root = inflater.inflate(AppResources.LayoutRes.fragment_import_app, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentImportAppBinding bind(@NonNull View rootView) {
        int id;
        RecyclerView appList;
        ButtonKit importButton;
        EditText urlInput;
        // Lookups run import_button, url_input, app_list. If url_input is absent, id holds its
        // value at the break, the message names it, and app_list is never searched.
        missingId:
        {
            id = AppResources.IdRes.import_button;
            importButton = ViewBindings.findChildViewById(rootView, id);
            if (importButton == null) {
                break missingId;
            }

            id = AppResources.IdRes.url_input;
            urlInput = ViewBindings.findChildViewById(rootView, id);
            if (urlInput == null) {
                break missingId;
            }

            id = AppResources.IdRes.app_list;
            appList = ViewBindings.findChildViewById(rootView, id);
            if (appList == null) {
                break missingId;
            }

            // The cast requires the inflated top view to be a ConstraintLayout; otherwise
            // ClassCastException is thrown.
            return new FragmentImportAppBinding(((ConstraintLayout) rootView), importButton, urlInput, appList);
        }
        return throwMissing(id, rootView);
    }

    @NonNull
    private static FragmentImportAppBinding throwMissing(int id, @NonNull View rootView) {
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
