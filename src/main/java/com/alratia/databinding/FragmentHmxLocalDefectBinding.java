/*
 * Abstract binding for the local-defect layout, which exposes a single ComposeView and no bindable
 * variables. Each static inflate overload ends in inflateInternal with
 * R.layout.fragment_hmx_local_defect, and each bind overload ends in the base bind with the same
 * layout. When no component is given, DataBindingUtil's default component is passed. The object
 * returned is the concrete subclass that supplies the view.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class FragmentHmxLocalDefectBinding extends ViewDataBinding {

    /**
     * Set once by the subclass constructor; it is the Compose host inside this layout.
     */
    public final ComposeView composeView;

    protected FragmentHmxLocalDefectBinding(Object _bindingComponent, View _root,
            int _localFieldCount, ComposeView composeView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.composeView = composeView;
    }

    @NonNull
    public static FragmentHmxLocalDefectBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root is not attached and its layout_ attributes have
        // no parent to apply to.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentHmxLocalDefectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentHmxLocalDefectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true and a non-null root, the inflated view is added to root; with
        // false, root only supplies layout parameters.
        return (FragmentHmxLocalDefectBinding)ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_hmx_local_defect, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static FragmentHmxLocalDefectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return (FragmentHmxLocalDefectBinding)ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_hmx_local_defect, null, false, component);
    }

    public static FragmentHmxLocalDefectBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentHmxLocalDefectBinding bind(@NonNull View view,
            @Nullable Object component) {
        // Casts the base result to this type; the view must come from fragment_hmx_local_defect
        // for the lookup to yield this binding.
        return (FragmentHmxLocalDefectBinding)bind(component, view, R.layout.fragment_hmx_local_defect);
    }
}
