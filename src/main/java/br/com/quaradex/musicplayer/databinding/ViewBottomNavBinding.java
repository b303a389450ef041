/*
 * Wraps the view_bottom_nav layout so callers get its three buttons as typed final fields, with
 * the LinearLayout root available through getRoot. The inflate overloads create the tree and then
 * call bind. bind finds each button by ID under the root in declaration order and either builds
 * the binding or throws a NullPointerException naming the first absent ID.
 */
package br.com.quaradex.musicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.quaradex.musicplayer.R;

public final class ViewBottomNavBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button navLibrary;

  @NonNull
  public final Button navPlayer;

  @NonNull
  public final Button navQueue;

  private ViewBottomNavBinding(@NonNull LinearLayout rootView, @NonNull Button navLibrary,
      @NonNull Button navPlayer, @NonNull Button navQueue) {
    this.rootView = rootView;
    this.navLibrary = navLibrary;
    this.navPlayer = navPlayer;
    this.navQueue = navQueue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBottomNavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the root; attachToParent triggers a separate addView, so a true
   * flag with a null parent fails there.
   */
  @NonNull
  public static ViewBottomNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_bottom_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBottomNavBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource ID.
    int id;
    missingId: {
      id = R.id.navLibrary;
      Button navLibrary = ViewBindings.findChildViewById(rootView, id);
      if (navLibrary == null) {
        break missingId;
      }

      id = R.id.navPlayer;
      Button navPlayer = ViewBindings.findChildViewById(rootView, id);
      if (navPlayer == null) {
        break missingId;
      }

      id = R.id.navQueue;
      Button navQueue = ViewBindings.findChildViewById(rootView, id);
      if (navQueue == null) {
        break missingId;
      }

      // The cast of the root to LinearLayout runs only after all three buttons are found; a root
      // of another type throws a ClassCastException here.
      return new ViewBottomNavBinding((LinearLayout) rootView, navLibrary, navPlayer, navQueue);
    }
    // Only the first missing ID is reported: if navPlayer and navQueue are both absent, the
    // message names navPlayer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
