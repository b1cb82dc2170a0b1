/*
 * Holds direct references to the views of layout_controller_cover_media3, a MotionLayout-rooted
 * control layout, with no variables or observers. inflate builds the view tree and hands it to
 * bind. bind looks up each required child by id in a fixed order and either returns a binding or
 * throws, naming the first id it could not find. All fields are assigned once in the private
 * constructor and never change afterwards.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

@SuppressWarnings("unchecked")
public final class LayoutControllerCoverMedia3Binding implements ViewBinding {
    /**
     * rootView and rootMotion are the same MotionLayout object, since bind passes the root view
     * for both.
     */
    @NonNull
    private final MotionLayout rootView;

    @NonNull
    public final TextView exoDuration;

    @NonNull
    public final ImageButton exoFfwd;

    @NonNull
    public final ImageButton exoFullscreen;

    @NonNull
    public final ImageView exoImage;

    @NonNull
    public final ImageButton exoPlayPause;

    @NonNull
    public final TextView exoPosition;

    /**
     * The view under exo_progress must be a DefaultTimeBar or a subclass, or assigning the lookup
     * result in bind throws ClassCastException.
     */
    @NonNull
    public final DefaultTimeBar exoProgress;

    @NonNull
    public final ImageButton exoRew;

    @NonNull
    public final ImageButton exoSettings;

    @NonNull
    public final MotionLayout rootMotion;

    private LayoutControllerCoverMedia3Binding(@NonNull MotionLayout rootView,
            @NonNull TextView exoDuration, @NonNull ImageButton exoFfwd,
            @NonNull ImageButton exoFullscreen, @NonNull ImageView exoImage,
            @NonNull ImageButton exoPlayPause, @NonNull TextView exoPosition,
            @NonNull DefaultTimeBar exoProgress, @NonNull ImageButton exoRew,
            @NonNull ImageButton exoSettings, @NonNull MotionLayout rootMotion) {
        this.rootView = rootView;
        this.exoDuration = exoDuration;
        this.exoFfwd = exoFfwd;
        this.exoFullscreen = exoFullscreen;
        this.exoImage = exoImage;
        this.exoPlayPause = exoPlayPause;
        this.exoPosition = exoPosition;
        this.exoProgress = exoProgress;
        this.exoRew = exoRew;
        this.exoSettings = exoSettings;
        this.rootMotion = rootMotion;
    }

    @Override
    @NonNull
    public MotionLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutControllerCoverMedia3Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutControllerCoverMedia3Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout parameters, and the root is added afterwards, so the
        // binding always wraps the new root rather than the parent. attachToParent true requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.layout_controller_cover_media3, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutControllerCoverMedia3Binding bind(@NonNull View rootView) {
        // id holds the last looked-up view id so a missing view can be named in the exception.
        int id;
        // The labelled block gives every failed lookup one shared exit to the error code below; a
        // complete set returns from inside it.
        missingId: {
            // Most ids here come from com.nsp3ct.CctvRobot.R, but exo_image comes from
            // com.alratia.R. Each must match an id present in the inflated layout.
            id = com.nsp3ct.CctvRobot.R.id.exo_duration;
            TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
            if (exoDuration == null) {
                break missingId;
            }

            id = com.nsp3ct.CctvRobot.R.id.exo_ffwd;
            ImageButton exoFfwd = ViewBindings.findChildViewById(rootView, id);
            if (exoFfwd == null) {
                break missingId;
            }

            id = com.nsp3ct.CctvRobot.R.id.exo_fullscreen;
            ImageButton exoFullscreen = ViewBindings.findChildViewById(rootView, id);
            if (exoFullscreen == null) {
                break missingId;
            }

            id = R.id.exo_image;
            ImageView exoImage = ViewBindings.findChildViewById(rootView, id);
            if (exoImage == null) {
                break missingId;
            }

            id = com.nsp3ct.CctvRobot.R.id.exo_play_pause;
            ImageButton exoPlayPause = ViewBindings.findChildViewById(rootView, id);
            if (exoPlayPause == null) {
                break missingId;
            }

            id = com.nsp3ct.CctvRobot.R.id.exo_position;
            TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
            if (exoPosition == null) {
                break missingId;
            }

            id = com.nsp3ct.CctvRobot.R.id.exo_progress;
            DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
            if (exoProgress == null) {
                break missingId;
            }

            id = com.nsp3ct.CctvRobot.R.id.exo_rew;
            ImageButton exoRew = ViewBindings.findChildViewById(rootView, id);
            if (exoRew == null) {
                break missingId;
            }

            id = com.nsp3ct.CctvRobot.R.id.exo_settings;
            ImageButton exoSettings = ViewBindings.findChildViewById(rootView, id);
            if (exoSettings == null) {
                break missingId;
            }

            // The root is cast to MotionLayout here and again below, so a layout whose root is
            // another ViewGroup throws ClassCastException.
            MotionLayout rootMotion = (MotionLayout) rootView;

            return new LayoutControllerCoverMedia3Binding((MotionLayout) rootView, exoDuration,
                    exoFfwd, exoFullscreen, exoImage, exoPlayPause, exoPosition, exoProgress,
                    exoRew, exoSettings, rootMotion);
        }
        // Example: if exo_duration is found but exo_ffwd is not, id still holds the exo_ffwd id
        // and the later lookups never run. The message then carries that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
