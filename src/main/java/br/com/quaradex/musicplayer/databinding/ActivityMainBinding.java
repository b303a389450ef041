/*
 * Holds typed references to every view in the activity_main layout, so callers can use fields
 * instead of repeated ID lookups. Both inflate overloads build the view tree and pass it to bind.
 * bind looks up each required ID, wraps the nav include in its own ViewBottomNavBinding, and
 * builds an instance only once every view has been found. If an ID is absent, bind throws a
 * NullPointerException that names that resource, so a layout edit that drops or renames one of
 * these IDs fails at bind time rather than at first use. Every field is set once in the private
 * constructor and never changes.
 */
package br.com.quaradex.musicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.quaradex.musicplayer.EqLedView;
import br.com.quaradex.musicplayer.MeterView;
import br.com.quaradex.musicplayer.R;

/**
 * Instances can only come from bind, because the constructor is private. Each instance holds the
 * views of one inflated tree, so inflating again gives a second, independent set of views.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * This is the same object as the public root field, because bind passes its argument for both.
   * It is kept separately so getRoot can return it for the ViewBinding interface.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView elapsedText;

  @NonNull
  public final EqLedView eqLedMini;

  @NonNull
  public final TextView eqPresetLabel;

  @NonNull
  public final ImageButton favButton;

  @NonNull
  public final TextView lcdArtist;

  @NonNull
  public final TextView lcdPreset;

  @NonNull
  public final TextView lcdState;

  @NonNull
  public final TextView lcdTitle;

  @NonNull
  public final TextView lcdTrackPos;

  @NonNull
  public final MeterView meterView;

  /**
   * This is a nested binding, not a single view: the nav ID marks an included layout, and its own
   * children are reached through this object.
   */
  @NonNull
  public final ViewBottomNavBinding nav;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final TextView playLabel;

  /**
   * Declared only as View, so no class check happens on assignment, and any view carrying this ID
   * satisfies bind.
   */
  @NonNull
  public final View playRing;

  @NonNull
  public final HorizontalScrollView presetScroll;

  @NonNull
  public final LinearLayout presetStrip;

  @NonNull
  public final ImageButton prevButton;

  @NonNull
  public final TextView remainingText;

  @NonNull
  public final ImageButton repeatButton;

  /**
   * Always the same NestedScrollView as rootView; bind casts its argument for both rather than
   * searching for this one.
   */
  @NonNull
  public final NestedScrollView root;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ImageButton shuffleButton;

  @NonNull
  public final LinearLayout soundBar;

  @NonNull
  public final TextView soundSummary;

  @NonNull
  public final TextView timerBadge;

  @NonNull
  public final FrameLayout timerButton;

  @NonNull
  public final ImageView timerIcon;

  private ActivityMainBinding(@NonNull NestedScrollView rootView, @NonNull ImageView coverImage,
      @NonNull TextView durationText, @NonNull TextView elapsedText,
      @NonNull EqLedView eqLedMini, @NonNull TextView eqPresetLabel,
      @NonNull ImageButton favButton, @NonNull TextView lcdArtist, @NonNull TextView lcdPreset,
      @NonNull TextView lcdState, @NonNull TextView lcdTitle, @NonNull TextView lcdTrackPos,
      @NonNull MeterView meterView, @NonNull ViewBottomNavBinding nav,
      @NonNull ImageButton nextButton, @NonNull ImageButton playButton,
      @NonNull TextView playLabel, @NonNull View playRing,
      @NonNull HorizontalScrollView presetScroll, @NonNull LinearLayout presetStrip,
      @NonNull ImageButton prevButton, @NonNull TextView remainingText,
      @NonNull ImageButton repeatButton, @NonNull NestedScrollView root, @NonNull SeekBar seekBar,
      @NonNull ImageButton shuffleButton, @NonNull LinearLayout soundBar,
      @NonNull TextView soundSummary, @NonNull TextView timerBadge,
      @NonNull FrameLayout timerButton, @NonNull ImageView timerIcon) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.durationText = durationText;
    this.elapsedText = elapsedText;
    this.eqLedMini = eqLedMini;
    this.eqPresetLabel = eqPresetLabel;
    this.favButton = favButton;
    this.lcdArtist = lcdArtist;
    this.lcdPreset = lcdPreset;
    this.lcdState = lcdState;
    this.lcdTitle = lcdTitle;
    this.lcdTrackPos = lcdTrackPos;
    this.meterView = meterView;
    this.nav = nav;
    this.nextButton = nextButton;
    this.playButton = playButton;
    this.playLabel = playLabel;
    this.playRing = playRing;
    this.presetScroll = presetScroll;
    this.presetStrip = presetStrip;
    this.prevButton = prevButton;
    this.remainingText = remainingText;
    this.repeatButton = repeatButton;
    this.root = root;
    this.seekBar = seekBar;
    this.shuffleButton = shuffleButton;
    this.soundBar = soundBar;
    this.soundSummary = soundSummary;
    this.timerBadge = timerBadge;
    this.timerButton = timerButton;
    this.timerIcon = timerIcon;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the top of the inflated tree, which is what a caller hands to setContentView or adds
    // to a container.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the inflater returns the layout root rather than parent. The parent,
    // when given, still lets the root's layout params be built for that container type. Attaching
    // is done by hand below, so the result of bind is the same either way.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // id is assigned before each lookup, so after a break it still holds the ID that failed. For
    // example, if both favButton and seekBar are absent, favButton comes first in this order and
    // is the one named in the error.
    missingId: {
      id = R.id.coverImage;
      // The generic result is cast at assignment, so a view with the right ID but a different
      // class throws ClassCastException here instead of reaching the missing-view error.
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.elapsedText;
      TextView elapsedText = ViewBindings.findChildViewById(rootView, id);
      if (elapsedText == null) {
        break missingId;
      }

      id = R.id.eqLedMini;
      EqLedView eqLedMini = ViewBindings.findChildViewById(rootView, id);
      if (eqLedMini == null) {
        break missingId;
      }

      id = R.id.eqPresetLabel;
      TextView eqPresetLabel = ViewBindings.findChildViewById(rootView, id);
      if (eqPresetLabel == null) {
        break missingId;
      }

      id = R.id.favButton;
      ImageButton favButton = ViewBindings.findChildViewById(rootView, id);
      if (favButton == null) {
        break missingId;
      }

      id = R.id.lcdArtist;
      TextView lcdArtist = ViewBindings.findChildViewById(rootView, id);
      if (lcdArtist == null) {
        break missingId;
      }

      id = R.id.lcdPreset;
      TextView lcdPreset = ViewBindings.findChildViewById(rootView, id);
      if (lcdPreset == null) {
        break missingId;
      }

      id = R.id.lcdState;
      TextView lcdState = ViewBindings.findChildViewById(rootView, id);
      if (lcdState == null) {
        break missingId;
      }

      id = R.id.lcdTitle;
      TextView lcdTitle = ViewBindings.findChildViewById(rootView, id);
      if (lcdTitle == null) {
        break missingId;
      }

      id = R.id.lcdTrackPos;
      TextView lcdTrackPos = ViewBindings.findChildViewById(rootView, id);
      if (lcdTrackPos == null) {
        break missingId;
      }

      id = R.id.meterView;
      MeterView meterView = ViewBindings.findChildViewById(rootView, id);
      if (meterView == null) {
        break missingId;
      }

      id = R.id.nav;
      // The include is found as a plain View and then bound on its own. Anything
      // ViewBottomNavBinding.bind requires of its children is therefore checked at this point,
      // before the remaining IDs below.
      View nav = ViewBindings.findChildViewById(rootView, id);
      if (nav == null) {
        break missingId;
      }
      ViewBottomNavBinding binding_nav = ViewBottomNavBinding.bind(nav);

      id = R.id.nextButton;
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.playLabel;
      TextView playLabel = ViewBindings.findChildViewById(rootView, id);
      if (playLabel == null) {
        break missingId;
      }

      id = R.id.playRing;
      View playRing = ViewBindings.findChildViewById(rootView, id);
      if (playRing == null) {
        break missingId;
      }

      id = R.id.presetScroll;
      HorizontalScrollView presetScroll = ViewBindings.findChildViewById(rootView, id);
      if (presetScroll == null) {
        break missingId;
      }

      id = R.id.presetStrip;
      LinearLayout presetStrip = ViewBindings.findChildViewById(rootView, id);
      if (presetStrip == null) {
        break missingId;
      }

      id = R.id.prevButton;
      ImageButton prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.remainingText;
      TextView remainingText = ViewBindings.findChildViewById(rootView, id);
      if (remainingText == null) {
        break missingId;
      }

      id = R.id.repeatButton;
      ImageButton repeatButton = ViewBindings.findChildViewById(rootView, id);
      if (repeatButton == null) {
        break missingId;
      }

      // The root is the argument itself, not a child, so it is cast rather than looked up. A
      // layout whose top element is not a NestedScrollView throws ClassCastException here.
      NestedScrollView root = (NestedScrollView) rootView;

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.shuffleButton;
      ImageButton shuffleButton = ViewBindings.findChildViewById(rootView, id);
      if (shuffleButton == null) {
        break missingId;
      }

      id = R.id.soundBar;
      LinearLayout soundBar = ViewBindings.findChildViewById(rootView, id);
      if (soundBar == null) {
        break missingId;
      }

      id = R.id.soundSummary;
      TextView soundSummary = ViewBindings.findChildViewById(rootView, id);
      if (soundSummary == null) {
        break missingId;
      }

      id = R.id.timerBadge;
      TextView timerBadge = ViewBindings.findChildViewById(rootView, id);
      if (timerBadge == null) {
        break missingId;
      }

      id = R.id.timerButton;
      FrameLayout timerButton = ViewBindings.findChildViewById(rootView, id);
      if (timerButton == null) {
        break missingId;
      }

      id = R.id.timerIcon;
      ImageView timerIcon = ViewBindings.findChildViewById(rootView, id);
      if (timerIcon == null) {
        break missingId;
      }

      // rootView is cast again and passed both as the root view and as the root field, so the two
      // always refer to one object.
      return new ActivityMainBinding((NestedScrollView) rootView, coverImage, durationText,
          elapsedText, eqLedMini, eqPresetLabel, favButton, lcdArtist, lcdPreset, lcdState,
          lcdTitle, lcdTrackPos, meterView, binding_nav, nextButton, playButton, playLabel,
          playRing, presetScroll, presetStrip, prevButton, remainingText, repeatButton, root,
          seekBar, shuffleButton, soundBar, soundSummary, timerBadge, timerButton, timerIcon);
    }
    // getResourceName turns the numeric ID into its package:type/name form for a readable message;
    // this point is reached only through a break, never with a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
