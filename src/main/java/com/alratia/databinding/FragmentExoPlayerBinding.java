/*
 * Abstract data binding for fragment_exo_player whose single exposed view is a media3 PlayerView.
 * The static inflate and bind methods resolve the default DataBindingUtil component when none is
 * given and delegate to ViewDataBinding with the layout id. The implementation class passes the
 * PlayerView to this constructor.
 */
package com.alratia.databinding;

import com.alratia.R;

public abstract class FragmentExoPlayerBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final androidx.media3.ui.PlayerView playerview;

    protected FragmentExoPlayerBinding(
            @androidx.annotation.NonNull java.lang.Object component, @androidx.annotation.NonNull android.view.View root,
            int localFieldCount, @androidx.annotation.NonNull androidx.media3.ui.PlayerView playerviewParam        ) {
        // localFieldCount is the number of observable slots the concrete binding needs; the
        // implementation below passes 0.
        super(component, root, localFieldCount);
        this.playerview = playerviewParam;
    }
    public static FragmentExoPlayerBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater
            , @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentExoPlayerBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater
            , @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable java.lang.Object component) {
        // Inflates the layout and, if attachToRoot is true, adds it to root before returning the
        // binding.
        return androidx.databinding.ViewDataBinding.<FragmentExoPlayerBinding>inflateInternal(inflater, R.layout.fragment_exo_player, root, attachToRoot, component);
    }
    public static FragmentExoPlayerBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater
   ) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentExoPlayerBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable java.lang.Object component) {
        // Inflated without a parent, so the caller attaches the returned root itself.
        return androidx.databinding.ViewDataBinding.<FragmentExoPlayerBinding>inflateInternal(inflater, R.layout.fragment_exo_player, null, false, component);
    }
    public static FragmentExoPlayerBinding bind(@androidx.annotation.NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentExoPlayerBinding bind(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable java.lang.Object component) {
        // The cast assumes view is the root of fragment_exo_player.
        return (FragmentExoPlayerBinding)bind(component, view, R.layout.fragment_exo_player);
    }
}
