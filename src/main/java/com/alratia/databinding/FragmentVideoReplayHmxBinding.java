/*
 * Gives typed access to the root ConstraintLayout, the player ImageView and the SeekBar of
 * fragment_video_replay_hmx, using plain view lookups with no observable data. inflate always
 * creates the views first and then hands the root to bind. bind looks up both children by id and
 * builds the binding only when every one of them is found.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

/**
 * A view binding class for the <code>fragment_video_replay_hmx</code> layout.
 */
public final class FragmentVideoReplayHmxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgPlayer;

  @NonNull
  public final SeekBar playerSeekbar;

  private FragmentVideoReplayHmxBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgPlayer, @NonNull SeekBar playerSeekbar) {
    this.rootView = rootView;
    this.imgPlayer = imgPlayer;
    this.playerSeekbar = playerSeekbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoReplayHmxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoReplayHmxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; the parent still supplies layout parameters, and the root
    // is added by hand afterwards when requested.
    View root = inflater.inflate(R.layout.fragment_video_replay_hmx, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoReplayHmxBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup break out with id still holding the missing view's
    // id, so the error below names that view; for example, a layout without player_seekbar fails
    // on the second lookup and reports that id.
    missingId: {
      id = R.id.img_player;
      ImageView imgPlayer = ViewBindings.findChildViewById(rootView, id);
      if (imgPlayer == null) {
        break missingId;
      }

      id = R.id.player_seekbar;
      SeekBar playerSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (playerSeekbar == null) {
        break missingId;
      }

      // The root itself is cast, so a view whose root is not a ConstraintLayout fails here with a
      // ClassCastException.
      return new FragmentVideoReplayHmxBinding((ConstraintLayout) rootView, imgPlayer,
          playerSeekbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
