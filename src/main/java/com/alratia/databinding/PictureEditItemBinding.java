/*
 * Wraps an inflated picture edit item layout, holding its root RelativeLayout and the container
 * and three TextViews found inside it by id. Both inflate overloads inflate the layout and hand
 * the view to bind. bind checks each required child in turn and builds the binding only when all
 * four are present. A missing child stops construction with a NullPointerException naming that
 * child's resource, so callers can use the public view fields and getRoot without calling
 * findViewById themselves.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

/**
 * View binding for the picture_edit_item layout.
 */
public final class PictureEditItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    /**
     * Like the three TextView fields below, this is set once in the constructor and, because bind
     * rejects missing views, is never null on a built binding.
     */
    public final LinearLayout pictureEditItemContainer;

    public final TextView pictureEditItemDengji;

    public final TextView pictureEditItemLeixing;

    public final TextView pictureEditItemQuexianName;

    private PictureEditItemBinding(@NonNull RelativeLayout rootView,
            LinearLayout pictureEditItemContainer, TextView pictureEditItemDengji,
            TextView pictureEditItemLeixing, TextView pictureEditItemQuexianName) {
        this.rootView = rootView;
        this.pictureEditItemContainer = pictureEditItemContainer;
        this.pictureEditItemDengji = pictureEditItemDengji;
        this.pictureEditItemLeixing = pictureEditItemLeixing;
        this.pictureEditItemQuexianName = pictureEditItemQuexianName;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PictureEditItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so no parent layout params are applied to
        // the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PictureEditItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes the call return the layout's own root rather
        // than the parent, which is the view bind needs; attaching is then done by hand. When
        // attachToParent is true, parent must be non-null or addView fails.
        View root = inflater.inflate(R.layout.picture_edit_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PictureEditItemBinding bind(@NonNull View rootView) {
        // The id of the first missing view is kept for the error message.
        int id;
        // The labelled block lets any failed lookup jump straight to the error path while id still
        // holds the id that was not found; e.g. if the container and the second TextView exist but
        // the third does not, id ends as R.id.picture_edit_item_leixing.
        missingId: {
            id = R.id.picture_edit_item_container;
            LinearLayout pictureEditItemContainer = ViewBindings.findChildViewById(rootView, id);
            if (pictureEditItemContainer == null) {
                break missingId;
            }

            id = R.id.picture_edit_item_dengji;
            TextView pictureEditItemDengji = ViewBindings.findChildViewById(rootView, id);
            if (pictureEditItemDengji == null) {
                break missingId;
            }

            id = R.id.picture_edit_item_leixing;
            TextView pictureEditItemLeixing = ViewBindings.findChildViewById(rootView, id);
            if (pictureEditItemLeixing == null) {
                break missingId;
            }

            id = R.id.picture_edit_item_quexianName;
            TextView pictureEditItemQuexianName = ViewBindings.findChildViewById(rootView, id);
            if (pictureEditItemQuexianName == null) {
                break missingId;
            }

            // The cast requires the passed view to be a RelativeLayout; any other root type throws
            // ClassCastException here.
            return new PictureEditItemBinding((RelativeLayout) rootView, pictureEditItemContainer,
                    pictureEditItemDengji, pictureEditItemLeixing, pictureEditItemQuexianName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
