/*
 * Holds typed references to the views of the activity_queue layout, including two nested bindings:
 * the mini player and the bottom navigation. inflate builds the tree and passes it to bind. bind
 * checks each required ID in a fixed order and throws a NullPointerException naming the first one
 * it cannot find.
 */
package br.com.quaradex.musicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.quaradex.musicplayer.R;

public final class ActivityQueueBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton clearQueueButton;

  @NonNull
  public final ViewMiniPlayerBinding mini;

  @NonNull
  public final ViewBottomNavBinding nav;

  @NonNull
  public final TextView nowPos;

  @NonNull
  public final TextView nowTitle;

  @NonNull
  public final TextView queueCountText;

  @NonNull
  public final RecyclerView queueList;

  @NonNull
  public final FrameLayout root;

  private ActivityQueueBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton clearQueueButton, @NonNull ViewMiniPlayerBinding mini,
      @NonNull ViewBottomNavBinding nav, @NonNull TextView nowPos, @NonNull TextView nowTitle,
      @NonNull TextView queueCountText, @NonNull RecyclerView queueList,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.clearQueueButton = clearQueueButton;
    this.mini = mini;
    this.nav = nav;
    this.nowPos = nowPos;
    this.nowTitle = nowTitle;
    this.queueCountText = queueCountText;
    this.queueList = queueList;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQueueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the layout root itself. The optional parent only shapes the
    // root's layout params; attaching happens below and requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_queue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQueueBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // The first missing ID in this order is the one reported. For example, a layout lacking both
    // mini and queueList reports mini.
    missingId: {
      id = R.id.clearQueueButton;
      ImageButton clearQueueButton = ViewBindings.findChildViewById(rootView, id);
      if (clearQueueButton == null) {
        break missingId;
      }

      // mini is looked up as a plain View and then bound as an included layout, so
      // ViewMiniPlayerBinding.bind checks its children before nav is even looked for.
      id = R.id.mini;
      View mini = ViewBindings.findChildViewById(rootView, id);
      if (mini == null) {
        break missingId;
      }
      ViewMiniPlayerBinding binding_mini = ViewMiniPlayerBinding.bind(mini);

      id = R.id.nav;
      View nav = ViewBindings.findChildViewById(rootView, id);
      if (nav == null) {
        break missingId;
      }
      ViewBottomNavBinding binding_nav = ViewBottomNavBinding.bind(nav);

      id = R.id.nowPos;
      TextView nowPos = ViewBindings.findChildViewById(rootView, id);
      if (nowPos == null) {
        break missingId;
      }

      id = R.id.nowTitle;
      TextView nowTitle = ViewBindings.findChildViewById(rootView, id);
      if (nowTitle == null) {
        break missingId;
      }

      id = R.id.queueCountText;
      TextView queueCountText = ViewBindings.findChildViewById(rootView, id);
      if (queueCountText == null) {
        break missingId;
      }

      id = R.id.queueList;
      // Cast at assignment, so a non-RecyclerView carrying this ID throws ClassCastException
      // rather than the missing-view error.
      RecyclerView queueList = ViewBindings.findChildViewById(rootView, id);
      if (queueList == null) {
        break missingId;
      }

      // The root is the argument, not a child, so it is cast instead of searched for. The root and
      // rootView fields end up as the same FrameLayout.
      FrameLayout root = (FrameLayout) rootView;

      return new ActivityQueueBinding((FrameLayout) rootView, clearQueueButton, binding_mini,
          binding_nav, nowPos, nowTitle, queueCountText, queueList, root);
    }
    // Builds the message from the resource name of the ID that failed, using the id value left by
    // the last assignment before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
