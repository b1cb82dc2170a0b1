/*
 * View binding for fragment_devicestate that holds its root LinearLayout, a RecyclerView and a
 * Switch. inflate creates the view tree and hands it to bind. bind looks up both child views by id
 * and fails at once with the missing view's resource name if either is absent.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class FragmentDevicestateBinding implements ViewBinding {

    @androidx.annotation.NonNull
    private final LinearLayout rootView;

    // views
    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;
    @androidx.annotation.NonNull
    public final Switch switchOffset;

    private FragmentDevicestateBinding(@androidx.annotation.NonNull LinearLayout rootView,
                                       @androidx.annotation.NonNull RecyclerView recyclerViewParam, @androidx.annotation.NonNull Switch switchOffsetParam
    ) {
        this.rootView = rootView;
        this.recyclerView = recyclerViewParam;
        this.switchOffset = switchOffsetParam;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentDevicestateBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root has no layout parameters and is not attached.
        return inflate(inflater, null, false);
    }

    public static FragmentDevicestateBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here; the view is added by hand below, so bind always receives
        // the layout's own root. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.fragment_devicestate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentDevicestateBinding bind(@androidx.annotation.NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be reported
        int id;
        // A failed lookup breaks out of this block to the error path below; only a complete set of
        // views reaches the return.
        missingId:
        {
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.switch_offset;
            Switch switchOffset = ViewBindings.findChildViewById(rootView, id);
            if (switchOffset == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so binding a view of another type throws
            // ClassCastException.
            return new FragmentDevicestateBinding((LinearLayout) rootView, recyclerView, switchOffset
            );
        }
        String missingId2 = rootView.getResources().getResourceName(id);
        // getResourceName turns the id into its full resource name for the exception message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
