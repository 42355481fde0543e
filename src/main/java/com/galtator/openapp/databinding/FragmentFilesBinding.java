/*
 * Binds a layout rooted at a ConstraintLayout and keeps typed references to a nested
 * ConstraintLayout, a RecyclerView and two TextViews. Both inflate overloads produce a view tree
 * and pass it to bind. bind resolves each id in order and builds the binding only when all are
 * found. Otherwise throwMissing turns the first unresolved id into a NullPointerException with the
 * resource name in its message.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;

public final class FragmentFilesBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final ConstraintLayout listContainer;
    @NonNull
    public final RecyclerView fileList;
    @NonNull
    public final TextView pathText;
    @NonNull
    public final TextView statusText;

    private FragmentFilesBinding(
            @NonNull ConstraintLayout root,
            @NonNull ConstraintLayout listContainer,
            @NonNull RecyclerView fileList,
            @NonNull TextView pathText,
            @NonNull TextView statusText) {
        this.root = root;
        this.listContainer = listContainer;
        this.fileList = fileList;
        this.pathText = pathText;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFilesBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false lets parent supply layout params without adding the
        // view. The following addView then attaches it only on request, and with attachToParent
        // true it needs a non-null parent.
        View root = inflater.inflate(AppResources.LayoutRes.fragment_files, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFilesBinding bind(@NonNull View rootView) {
        int id;
        ConstraintLayout listContainer;
        TextView pathText;
        TextView statusText;
        // The labeled block replaces nested ifs: any failed lookup breaks out with id still set to
        // that lookup's resource. For example, if list_container resolves but file_list does not,
        // the message names file_list, and path_text and status_text are never searched.
        missingId:
        {
            id = AppResources.IdRes.list_container;
            listContainer = ViewBindings.findChildViewById(rootView, id);
            if (listContainer == null) {
                break missingId;
            }

            id = AppResources.IdRes.file_list;
            // fileList is declared inside the block because it is used only by the constructor
            // call below.
            RecyclerView fileList = ViewBindings.findChildViewById(rootView, id);
            if (fileList == null) {
                break missingId;
            }

            id = AppResources.IdRes.path_text;
            pathText = ViewBindings.findChildViewById(rootView, id);
            if (pathText == null) {
                break missingId;
            }

            id = AppResources.IdRes.status_text;
            statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // rootView must itself be a ConstraintLayout or this cast throws ClassCastException;
            // its own id is not checked.
            return new FragmentFilesBinding(((ConstraintLayout) rootView), listContainer, fileList, pathText, statusText);
        }
        return throwMissing(id, rootView);
    }

    @NonNull
    private static FragmentFilesBinding throwMissing(int id, @NonNull View rootView) {
        // getResourceName throws Resources.NotFoundException if id is not a known resource, in
        // which case that exception replaces the NullPointerException.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
