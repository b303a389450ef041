/*
 * Gives typed access to the six views of the view_mini_player layout: a cover image, two image
 * buttons, a nested LinearLayout and two text views. Callers inflate the layout through either
 * inflate overload, which passes the new tree to bind, or they bind a tree they already hold. bind
 * resolves each view by ID below the root in a fixed order and returns a binding only if every one
 * exists. The first absent ID ends the search and is reported in a NullPointerException.
 */
package br.com.quaradex.musicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.quaradex.musicplayer.R;

public final class ViewMiniPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView miniCover;

  @NonNull
  public final ImageButton miniNext;

  @NonNull
  public final LinearLayout miniOpen;

  @NonNull
  public final ImageButton miniPlay;

  @NonNull
  public final TextView miniState;

  @NonNull
  public final TextView miniTitle;

  private ViewMiniPlayerBinding(@NonNull LinearLayout rootView, @NonNull ImageView miniCover,
      @NonNull ImageButton miniNext, @NonNull LinearLayout miniOpen,
      @NonNull ImageButton miniPlay, @NonNull TextView miniState, @NonNull TextView miniTitle) {
    this.rootView = rootView;
    this.miniCover = miniCover;
    this.miniNext = miniNext;
    this.miniOpen = miniOpen;
    this.miniPlay = miniPlay;
    this.miniState = miniState;
    this.miniTitle = miniTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Single-argument form with no parent and no attachment; the returned root has no parent until
   * the caller adds it somewhere.
   */
  @NonNull
  public static ViewMiniPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater uses parent only to build layout parameters; adding the root to it happens
   * separately, and only when attachToParent is true.
   */
  @NonNull
  public static ViewMiniPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_mini_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMiniPlayerBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource ID.
    int id;
    missingId: {
      id = R.id.miniCover;
      // The lookup's result type comes from the assignment, so an ID that names a view of another
      // class throws a ClassCastException here instead of the missing-view error.
      ImageView miniCover = ViewBindings.findChildViewById(rootView, id);
      if (miniCover == null) {
        break missingId;
      }

      id = R.id.miniNext;
      ImageButton miniNext = ViewBindings.findChildViewById(rootView, id);
      if (miniNext == null) {
        break missingId;
      }

      id = R.id.miniOpen;
      LinearLayout miniOpen = ViewBindings.findChildViewById(rootView, id);
      if (miniOpen == null) {
        break missingId;
      }

      id = R.id.miniPlay;
      ImageButton miniPlay = ViewBindings.findChildViewById(rootView, id);
      if (miniPlay == null) {
        break missingId;
      }

      id = R.id.miniState;
      TextView miniState = ViewBindings.findChildViewById(rootView, id);
      if (miniState == null) {
        break missingId;
      }

      id = R.id.miniTitle;
      TextView miniTitle = ViewBindings.findChildViewById(rootView, id);
      if (miniTitle == null) {
        break missingId;
      }

      return new ViewMiniPlayerBinding((LinearLayout) rootView, miniCover, miniNext, miniOpen,
          miniPlay, miniState, miniTitle);
    }
    // Reached only through a break; id still holds the last ID assigned, which is the one whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
