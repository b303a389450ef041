/*
 * Binds the views of one item_track row: number, title, subtitle, duration, an indicator view,
 * favourite icon, drag handle and remove button. inflate creates a fresh row and hands it to bind,
 * which requires every ID to be present and throws a NullPointerException naming the first one it
 * cannot find. Each call produces an independent row, so one instance per inflated row is needed.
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

public final class ItemTrackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView favIcon;

  @NonNull
  public final View led;

  @NonNull
  public final TextView number;

  @NonNull
  public final ImageButton removeButton;

  @NonNull
  public final LinearLayout row;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private ItemTrackBinding(@NonNull LinearLayout rootView, @NonNull ImageView dragHandle,
      @NonNull TextView duration, @NonNull ImageView favIcon, @NonNull View led,
      @NonNull TextView number, @NonNull ImageButton removeButton, @NonNull LinearLayout row,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.duration = duration;
    this.favIcon = favIcon;
    this.led = led;
    this.number = number;
    this.removeButton = removeButton;
    this.row = row;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attachToParent false gives the row layout params for that parent's
    // type without adding it, leaving attachment to whichever container owns the row.
    View root = inflater.inflate(R.layout.item_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrackBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // IDs are checked in this fixed order, and id keeps the last one tried. For example, if
    // subtitle and title are both absent, subtitle is reported.
    missingId: {
      id = R.id.dragHandle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.favIcon;
      ImageView favIcon = ViewBindings.findChildViewById(rootView, id);
      if (favIcon == null) {
        break missingId;
      }

      // Declared only as View, so no type check happens for led; any view with this ID is
      // accepted.
      id = R.id.led;
      View led = ViewBindings.findChildViewById(rootView, id);
      if (led == null) {
        break missingId;
      }

      id = R.id.number;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.removeButton;
      ImageButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      // The row is the root LinearLayout itself, so it is cast rather than looked up. A different
      // top element type throws ClassCastException here.
      LinearLayout row = (LinearLayout) rootView;

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView is passed both as the root view and as row, so getRoot() and row are always the
      // same object.
      return new ItemTrackBinding((LinearLayout) rootView, dragHandle, duration, favIcon, led,
          number, removeButton, row, subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
