/*
 * Abstract data binding for fragment_external_outputs_setting that exposes ten views: two
 * Guidelines, an info ImageView, a Spinner, three TextViews and three plain Views. The concrete
 * subclass looks the views up and passes them to the protected constructor, which stores them in
 * final fields. Static inflate and bind methods create instances. Overloads without a component
 * use DataBindingUtil's default component and forward to deprecated overloads that hand the layout
 * id to ViewDataBinding.
 */
package com.alratia.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.alratia.R;

public abstract class FragmentExternalOutputsSettingBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final Guideline contentTopGuide;
    @androidx.annotation.NonNull
    public final ImageView imgExternalOutputsInfo;
    @androidx.annotation.NonNull
    public final Guideline sectionLineGuide;
    @androidx.annotation.NonNull
    public final Spinner spExternalOutputMode;
    @androidx.annotation.NonNull
    public final TextView tvExternalOutputsNote;
    @androidx.annotation.NonNull
    public final TextView tvHdmiOutputMode;
    @androidx.annotation.NonNull
    public final TextView tvHdmiOutputModeDesc;
    @androidx.annotation.NonNull
    public final View vSelectLine1;
    @androidx.annotation.NonNull
    public final View viewExternalOutputsNoteAccent;
    @androidx.annotation.NonNull
    public final View viewExternalOutputsNoteBg;

    protected FragmentExternalOutputsSettingBinding(
            @androidx.annotation.NonNull java.lang.Object component, @androidx.annotation.NonNull android.view.View root,
            int localFieldCount, @androidx.annotation.NonNull Guideline contentTopGuideParam,
            @androidx.annotation.NonNull ImageView imgExternalOutputsInfoParam, @androidx.annotation.NonNull Guideline sectionLineGuideParam,
            @androidx.annotation.NonNull Spinner spExternalOutputModeParam, @androidx.annotation.NonNull TextView tvExternalOutputsNoteParam,
            @androidx.annotation.NonNull TextView tvHdmiOutputModeParam, @androidx.annotation.NonNull TextView tvHdmiOutputModeDescParam,
            @androidx.annotation.NonNull View vSelectLine1Param, @androidx.annotation.NonNull View viewExternalOutputsNoteAccentParam,
            @androidx.annotation.NonNull View viewExternalOutputsNoteBgParam        ) {
        // Fields are assigned from parameters by position in this signature. A subclass that
        // swapped two arguments of the same type, such as the Guidelines or the TextViews, would
        // still compile but bind the wrong views.
        super(component, root, localFieldCount);
        this.contentTopGuide = contentTopGuideParam;
        this.imgExternalOutputsInfo = imgExternalOutputsInfoParam;
        this.sectionLineGuide = sectionLineGuideParam;
        this.spExternalOutputMode = spExternalOutputModeParam;
        this.tvExternalOutputsNote = tvExternalOutputsNoteParam;
        this.tvHdmiOutputMode = tvHdmiOutputModeParam;
        this.tvHdmiOutputModeDesc = tvHdmiOutputModeDescParam;
        this.vSelectLine1 = vSelectLine1Param;
        this.viewExternalOutputsNoteAccent = viewExternalOutputsNoteAccentParam;
        this.viewExternalOutputsNoteBg = viewExternalOutputsNoteBgParam;
    }
    public static FragmentExternalOutputsSettingBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater
            , @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The public overload keeps callers away from the deprecated component parameter by
        // supplying the default component.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentExternalOutputsSettingBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater
            , @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable java.lang.Object component) {
        // inflateInternal inflates the layout into root when attachToRoot is true and returns the
        // binding created for it.
        return androidx.databinding.ViewDataBinding.<FragmentExternalOutputsSettingBinding>inflateInternal(inflater, R.layout.fragment_external_outputs_setting, root, attachToRoot, component);
    }
    public static FragmentExternalOutputsSettingBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater
   ) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentExternalOutputsSettingBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable java.lang.Object component) {
        // Detached inflation: root is null and nothing is attached, so the returned tree needs a
        // parent before it is shown.
        return androidx.databinding.ViewDataBinding.<FragmentExternalOutputsSettingBinding>inflateInternal(inflater, R.layout.fragment_external_outputs_setting, null, false, component);
    }
    public static FragmentExternalOutputsSettingBinding bind(@androidx.annotation.NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentExternalOutputsSettingBinding bind(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable java.lang.Object component) {
        // Reuses an already inflated view; the result is cast, so the view must come from
        // fragment_external_outputs_setting.
        return (FragmentExternalOutputsSettingBinding)bind(component, view, R.layout.fragment_external_outputs_setting);
    }
}
