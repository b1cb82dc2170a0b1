/*
 * Holds typed references to the general settings layout: six Spinner fields with their TextView
 * labels, six separator views and a LinearLayout container for keyboard language. It declares no
 * @Bindable variable or setter, so the binding carries only views. Instances come from inflate,
 * which passes R.layout.fragment_general_setting to ViewDataBinding.inflateInternal, or from bind
 * on an already inflated view. Data binding then creates the concrete subclass, which passes each
 * located view to the protected constructor to store in the matching final field.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class FragmentGeneralSettingBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout keyboardLanguageSettingContainer;
    /**
     * Unlike the fields below that start with tv, this is a Spinner; the label shown next to it is
     * tv24HourClock.
     */
    @NonNull
    public final Spinner sp24HourClock;
    @NonNull
    public final TextView tv24HourClock;
    @NonNull
    public final TextView tv24HourFormat;
    @NonNull
    public final TextView tvKeyboardLanguageSummary;
    @NonNull
    public final TextView tvSelectLanguage;
    @NonNull
    public final TextView tvSelectUnit;
    @NonNull
    public final TextView tvSelectUnitInclination;
    @NonNull
    public final TextView tvSelectUnitLiftHeight;
    /**
     * Despite the tv prefix, this field and the next four are Spinner views, not TextViews.
     */
    @NonNull
    public final Spinner tvSpLanguage;
    @NonNull
    public final Spinner tvSpTimezone;
    @NonNull
    public final Spinner tvSpUnit;
    @NonNull
    public final Spinner tvSpUnitInclination;
    @NonNull
    public final Spinner tvSpUnitLiftHeight;
    @NonNull
    public final TextView tvTimezone;
    /**
     * The six separator fields are typed only as View, so only View methods can be called on them
     * without a cast.
     */
    @NonNull
    public final View vSelectLine1;
    @NonNull
    public final View vSelectLine2;
    @NonNull
    public final View vSelectLine3;
    @NonNull
    public final View vSelectLine4;
    @NonNull
    public final View vSelectLine5;
    @NonNull
    public final View vSelectLine6;

    /**
     * The parameter order here must match the order in which the generated subclass passes its
     * mapped views. Two Spinner or TextView arguments swapped would compile but land in the wrong
     * fields.
     */
    protected FragmentGeneralSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout keyboardLanguageSettingContainer, Spinner sp24HourClock, TextView tv24HourClock,
            TextView tv24HourFormat, TextView tvKeyboardLanguageSummary, TextView tvSelectLanguage,
            TextView tvSelectUnit, TextView tvSelectUnitInclination, TextView tvSelectUnitLiftHeight,
            Spinner tvSpLanguage, Spinner tvSpTimezone, Spinner tvSpUnit, Spinner tvSpUnitInclination,
            Spinner tvSpUnitLiftHeight, TextView tvTimezone, View vSelectLine1, View vSelectLine2, View vSelectLine3,
            View vSelectLine4, View vSelectLine5, View vSelectLine6) {
        // _localFieldCount sets how many observable sources ViewDataBinding tracks for this
        // binding.
        super(_bindingComponent, _root, _localFieldCount);
        this.keyboardLanguageSettingContainer = keyboardLanguageSettingContainer;
        this.sp24HourClock = sp24HourClock;
        this.tv24HourClock = tv24HourClock;
        this.tv24HourFormat = tv24HourFormat;
        this.tvKeyboardLanguageSummary = tvKeyboardLanguageSummary;
        this.tvSelectLanguage = tvSelectLanguage;
        this.tvSelectUnit = tvSelectUnit;
        this.tvSelectUnitInclination = tvSelectUnitInclination;
        this.tvSelectUnitLiftHeight = tvSelectUnitLiftHeight;
        this.tvSpLanguage = tvSpLanguage;
        this.tvSpTimezone = tvSpTimezone;
        this.tvSpUnit = tvSpUnit;
        this.tvSpUnitInclination = tvSpUnitInclination;
        this.tvSpUnitLiftHeight = tvSpUnitLiftHeight;
        this.tvTimezone = tvTimezone;
        this.vSelectLine1 = vSelectLine1;
        this.vSelectLine2 = vSelectLine2;
        this.vSelectLine3 = vSelectLine3;
        this.vSelectLine4 = vSelectLine4;
        this.vSelectLine5 = vSelectLine5;
        this.vSelectLine6 = vSelectLine6;
    }

    @NonNull
    public static FragmentGeneralSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the deprecated overload with DataBindingUtil's default component, which may
        // be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentGeneralSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the settings layout under root, attaching it only when
        // attachToRoot is true, and returns the binding created for it.
        return ViewDataBinding.<FragmentGeneralSettingBinding>inflateInternal(inflater, R.layout.fragment_general_setting, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentGeneralSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, passing the default component through the overload below.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentGeneralSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null root and false leave the returned view tree unattached, and it gets no layout
        // params from a parent.
        return ViewDataBinding.<FragmentGeneralSettingBinding>inflateInternal(inflater, R.layout.fragment_general_setting, null, false, component);
    }
    public static FragmentGeneralSettingBinding bind(@NonNull View view) {
        // Binds a view that has already been inflated, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentGeneralSettingBinding bind(@NonNull View view, @Nullable Object component) {
        // Passes the settings layout id together with the view and casts the returned
        // ViewDataBinding to this type.
        return (FragmentGeneralSettingBinding)bind(component, view, R.layout.fragment_general_setting);
    }
}
