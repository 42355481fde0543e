/*
 * Binds a layout rooted at a ConstraintLayout that holds a single required CardView. inflate
 * builds the view and calls bind, which looks up the card id and either returns a binding or
 * throws via throwMissing. Both references are final and set once in the private constructor.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;

public final class FragmentHomeBinding implements ViewBinding {
    @NonNull
    public final CardView card;
    @NonNull
    public final ConstraintLayout root;

    private FragmentHomeBinding(@NonNull ConstraintLayout root, @NonNull CardView card) {
        this.root = root;
        this.card = card;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so parent only provides layout params; the explicit addView
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(AppResources.LayoutRes.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeBinding bind(@NonNull View rootView) {
        int id;
        CardView card;
        id = AppResources.IdRes.card;
        card = ViewBindings.findChildViewById(rootView, id);
        // With only one lookup no labeled block is needed. Returning the throwMissing call
        // directly still satisfies the compiler, since that method always throws.
        if (card == null) {
            return throwMissing(id, rootView);
        }

        // A rootView that is not a ConstraintLayout fails this cast with ClassCastException.
        return new FragmentHomeBinding(((ConstraintLayout) rootView), card);
    }

    @NonNull
    private static FragmentHomeBinding throwMissing(int id, @NonNull View rootView) {
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
