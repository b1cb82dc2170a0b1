/*
 * View binding for a layout with a SurfaceView, an ImageView and a PreviewWatermarkOverlayView
 * under a FrameLayout root. inflate builds the view tree from the layout resource. bind then looks
 * up the three children by id and holds them in public final fields.
 */
package com.torbenex.rtsp.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torbenex.rtsp.PreviewWatermarkOverlayView;
import com.torbenex.rtsp.R;

public final class FragmentTorbeNexBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final SurfaceView playerSurface;
    @NonNull
    public final ImageView startupMask;
    @NonNull
    public final PreviewWatermarkOverlayView watermarkPreview;

    private FragmentTorbeNexBinding(
            @NonNull FrameLayout rootView,
            @NonNull SurfaceView playerSurface,
            @NonNull ImageView startupMask,
            @NonNull PreviewWatermarkOverlayView watermarkPreview) {
        this.rootView = rootView;
        this.playerSurface = playerSurface;
        this.startupMask = startupMask;
        this.watermarkPreview = watermarkPreview;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTorbeNexBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so layout parameters that depend on a parent are not applied
        // and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTorbeNexBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attach set to false and adds the view itself, so inflate always binds the
        // layout root rather than the parent. attachToParent true with a null parent throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.fragment_garnelio_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTorbeNexBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up, so the exception below names the first missing one;
        // e.g. a layout lacking startup_mask fails with the resource name of startup_mask.
        int id = R.id.player_surface;
        SurfaceView playerSurface = ViewBindings.findChildViewById(rootView, id);
        if (playerSurface != null) {
            id = R.id.startup_mask;
            ImageView startupMask = ViewBindings.findChildViewById(rootView, id);
            if (startupMask != null) {
                id = R.id.watermark_preview;
                PreviewWatermarkOverlayView watermarkPreview =
                        ViewBindings.findChildViewById(rootView, id);
                if (watermarkPreview != null) {
                    // rootView is cast to FrameLayout, so a root of another type throws
                    // ClassCastException.
                    return new FragmentTorbeNexBinding(
                            (FrameLayout) rootView,
                            playerSurface,
                            startupMask,
                            watermarkPreview);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
