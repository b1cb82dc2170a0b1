/*
 * Abstract data binding for the fragment_defect_type_list layout, exposing its single
 * NestedScrollableRecyclerView and building instances through ViewDataBinding's inflate and bind
 * helpers. Each public overload without a component argument looks up DataBindingUtil's default
 * component. It then passes that component to the matching deprecated overload, which names the
 * layout id so the framework can create the concrete binding.
 */
package com.alratia.databinding;

import com.alratia.R;
import com.alratia.robot.ui.views.NestedScrollableRecyclerView;

public abstract class FragmentDefectTypeListBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final NestedScrollableRecyclerView recyclerView;

    protected FragmentDefectTypeListBinding(
            @androidx.annotation.NonNull java.lang.Object component, @androidx.annotation.NonNull android.view.View root,
            int localFieldCount, @androidx.annotation.NonNull NestedScrollableRecyclerView recyclerViewParam
    ) {
        // localFieldCount tells the base class how many observable slots to allocate; the subclass
        // supplies it.
        super(component, root, localFieldCount);
        this.recyclerView = recyclerViewParam;

    }

    public static FragmentDefectTypeListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                                                        @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, a non-null root only supplies layout parameters, as with
        // LayoutInflater.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentDefectTypeListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                                                        @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable java.lang.Object component) {
        return androidx.databinding.ViewDataBinding.<FragmentDefectTypeListBinding>inflateInternal(inflater, R.layout.fragment_defect_type_list, root, attachToRoot, component);
    }

    public static FragmentDefectTypeListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentDefectTypeListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable java.lang.Object component) {
        // With no parent, the view is inflated without layout parameters and is not attached.
        return androidx.databinding.ViewDataBinding.<FragmentDefectTypeListBinding>inflateInternal(inflater, R.layout.fragment_defect_type_list, null, false, component);
    }

    public static FragmentDefectTypeListBinding bind(@androidx.annotation.NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentDefectTypeListBinding bind(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable java.lang.Object component) {
        // The cast assumes the view was inflated from fragment_defect_type_list, because the
        // framework picks the binding class by that layout id.
        return (FragmentDefectTypeListBinding) bind(component, view, R.layout.fragment_defect_type_list);
    }
}
