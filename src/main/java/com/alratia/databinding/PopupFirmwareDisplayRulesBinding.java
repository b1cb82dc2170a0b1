/*
 * Holds the inflated firmware display rules popup: its root LinearLayout and two CheckBoxes found
 * by id. inflate creates the view and passes it to bind, which looks up both boxes. bind throws a
 * NullPointerException naming the first box that is missing, and builds a binding only when both
 * exist. Callers then read the checkbox fields and getRoot.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

/**
 * View binding for {@link R.layout#popup_firmware_display_rules}.
 */
public final class PopupFirmwareDisplayRulesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox cbShowLowerFirmware;

    @NonNull
    public final CheckBox cbShowOtherFirmware;

    private PopupFirmwareDisplayRulesBinding(@NonNull LinearLayout rootView,
            @NonNull CheckBox cbShowLowerFirmware, @NonNull CheckBox cbShowOtherFirmware) {
        this.rootView = rootView;
        this.cbShowLowerFirmware = cbShowLowerFirmware;
        this.cbShowOtherFirmware = cbShowOtherFirmware;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupFirmwareDisplayRulesBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so no parent layout params are applied and the view is not attached
        // anywhere.
        return PopupFirmwareDisplayRulesBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static PopupFirmwareDisplayRulesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call returns the inflated root itself; when attachToParent
        // is true the view is added by hand, which requires a non-null parent.
        View root = inflater.inflate(R.layout.popup_firmware_display_rules, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return PopupFirmwareDisplayRulesBinding.bind(root);
    }

    @NonNull
    public static PopupFirmwareDisplayRulesBinding bind(@NonNull View rootView) {
        // The id of the first missing view is kept for the error message.
        int id;
        // On a failed lookup the labelled break skips construction with id still set to the
        // missing checkbox, e.g. R.id.cbShowOtherFirmware when only the first box exists.
        missingId: {
            id = R.id.cbShowLowerFirmware;
            CheckBox cbShowLowerFirmware = ViewBindings.findChildViewById(rootView, id);
            if (cbShowLowerFirmware == null) {
                break missingId;
            }

            id = R.id.cbShowOtherFirmware;
            CheckBox cbShowOtherFirmware = ViewBindings.findChildViewById(rootView, id);
            if (cbShowOtherFirmware == null) {
                break missingId;
            }

            // The root view must be a LinearLayout or this cast throws ClassCastException.
            return new PopupFirmwareDisplayRulesBinding((LinearLayout) rootView, cbShowLowerFirmware, cbShowOtherFirmware);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
