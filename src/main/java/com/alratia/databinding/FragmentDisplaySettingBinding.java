/*
 * Abstract data binding for fragment_display_setting that exposes one SwitchCompat,
 * switchDropdownCodes, and offers static factories. The three-argument inflate, the one-argument
 * inflate and bind all fetch DataBindingUtil's default component. They forward it to deprecated
 * overloads, which pass the layout id to ViewDataBinding so the framework constructs the concrete
 * subclass.
 */
package com.alratia.databinding;

import com.alratia.R;

public abstract class FragmentDisplaySettingBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.SwitchCompat switchDropdownCodes;

    protected FragmentDisplaySettingBinding(
            @androidx.annotation.NonNull java.lang.Object component, @androidx.annotation.NonNull android.view.View root,
            int localFieldCount,
            @androidx.annotation.NonNull androidx.appcompat.widget.SwitchCompat switchDropdownCodesParam
    ) {
        // localFieldCount sizes the base class's table of observed fields, one for each observable
        // the concrete subclass registers.
        super(component, root, localFieldCount);
        this.switchDropdownCodes = switchDropdownCodesParam;

    }

    public static FragmentDisplaySettingBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                                                        @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentDisplaySettingBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                                                        @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable java.lang.Object component) {
        // inflateInternal inflates fragment_display_setting under root, attaching only when
        // attachToRoot is true, and returns the binding created for it.
        return androidx.databinding.ViewDataBinding.<FragmentDisplaySettingBinding>inflateInternal(inflater, R.layout.fragment_display_setting, root, attachToRoot, component);
    }

    public static FragmentDisplaySettingBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentDisplaySettingBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable java.lang.Object component) {
        // Passing null and false yields a detached view tree that the caller must add to a parent.
        return androidx.databinding.ViewDataBinding.<FragmentDisplaySettingBinding>inflateInternal(inflater, R.layout.fragment_display_setting, null, false, component);
    }

    public static FragmentDisplaySettingBinding bind(@androidx.annotation.NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentDisplaySettingBinding bind(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable java.lang.Object component) {
        // Returns the binding for an already inflated view; the cast fails if that view came from
        // another layout.
        return (FragmentDisplaySettingBinding) bind(component, view, R.layout.fragment_display_setting);
    }
}
