/*
 * Gives typed access to the twenty views of the sheet_sound layout: seek bars, buttons, text
 * views, several LinearLayout rows and pages, an EqLedView and a SwitchCompat, so callers need no
 * lookups of their own. Callers either inflate the layout through one of the inflate overloads,
 * which hand the new tree to bind, or pass a tree they already hold straight to bind. bind looks
 * up every view by ID under the root in a fixed order and builds the object only when all are
 * found; otherwise it throws, naming the first absent ID. All references are final and set once in
 * the private constructor, so a binding always reflects the tree it was built from.
 */
package br.com.quaradex.musicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.quaradex.musicplayer.EqLedView;
import br.com.quaradex.musicplayer.R;

public final class SheetSoundBinding implements ViewBinding {
  /**
   * The layout's top view, kept private and reachable only through getRoot; it is the same view
   * that was passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar balSeek;

  @NonNull
  public final Button balValue;

  @NonNull
  public final SeekBar bassSeek;

  @NonNull
  public final TextView bassValue;

  @NonNull
  public final LinearLayout ctlPage;

  /**
   * EqLedView comes from the app's own package rather than the platform, so the view at
   * R.id.eqLedBig must be of that type.
   */
  @NonNull
  public final EqLedView eqLedBig;

  @NonNull
  public final LinearLayout eqPage;

  /**
   * Named by its fully qualified AppCompat class instead of an import; the view at
   * R.id.hapticSwitch must be a SwitchCompat.
   */
  @NonNull
  public final androidx.appcompat.widget.SwitchCompat hapticSwitch;

  @NonNull
  public final LinearLayout presetRowA;

  @NonNull
  public final LinearLayout presetRowB;

  @NonNull
  public final TextView sheetPreset;

  @NonNull
  public final SeekBar spdSeek;

  @NonNull
  public final Button spdValue;

  @NonNull
  public final Button tabCtl;

  @NonNull
  public final Button tabEq;

  @NonNull
  public final LinearLayout timerRow;

  @NonNull
  public final TextView timerValue;

  @NonNull
  public final TextView volLabel;

  @NonNull
  public final SeekBar volSeek;

  @NonNull
  public final TextView volValue;

  /**
   * Private so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private SheetSoundBinding(@NonNull LinearLayout rootView, @NonNull SeekBar balSeek,
      @NonNull Button balValue, @NonNull SeekBar bassSeek, @NonNull TextView bassValue,
      @NonNull LinearLayout ctlPage, @NonNull EqLedView eqLedBig, @NonNull LinearLayout eqPage,
      @NonNull androidx.appcompat.widget.SwitchCompat hapticSwitch,
      @NonNull LinearLayout presetRowA, @NonNull LinearLayout presetRowB,
      @NonNull TextView sheetPreset, @NonNull SeekBar spdSeek, @NonNull Button spdValue,
      @NonNull Button tabCtl, @NonNull Button tabEq, @NonNull LinearLayout timerRow,
      @NonNull TextView timerValue, @NonNull TextView volLabel, @NonNull SeekBar volSeek,
      @NonNull TextView volValue) {
    this.rootView = rootView;
    this.balSeek = balSeek;
    this.balValue = balValue;
    this.bassSeek = bassSeek;
    this.bassValue = bassValue;
    this.ctlPage = ctlPage;
    this.eqLedBig = eqLedBig;
    this.eqPage = eqPage;
    this.hapticSwitch = hapticSwitch;
    this.presetRowA = presetRowA;
    this.presetRowB = presetRowB;
    this.sheetPreset = sheetPreset;
    this.spdSeek = spdSeek;
    this.spdValue = spdValue;
    this.tabCtl = tabCtl;
    this.tabEq = tabEq;
    this.timerRow = timerRow;
    this.timerValue = timerValue;
    this.volLabel = volLabel;
    this.volSeek = volSeek;
    this.volValue = volValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout parameters are not resolved against any
   * container; the three-argument overload accepts a parent for that.
   */
  @NonNull
  public static SheetSoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater only for layout parameters, always with attach set to false,
   * then adds the root itself when attachToParent is true; parent must be non-null in that case,
   * since addView is called on it directly.
   */
  @NonNull
  public static SheetSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each findChildViewById result is assigned to a typed local, so a view with the right ID but a
   * different class fails with a ClassCastException at that assignment rather than coming back
   * null.
   */
  @NonNull
  public static SheetSoundBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource ID.
    int id;
    // Labelled block: any break skips the return at its end and drops to the throw below, which is
    // the only way out of bind without a binding.
    missingId: {
      id = R.id.balSeek;
      SeekBar balSeek = ViewBindings.findChildViewById(rootView, id);
      if (balSeek == null) {
        break missingId;
      }

      id = R.id.balValue;
      Button balValue = ViewBindings.findChildViewById(rootView, id);
      if (balValue == null) {
        break missingId;
      }

      id = R.id.bassSeek;
      SeekBar bassSeek = ViewBindings.findChildViewById(rootView, id);
      if (bassSeek == null) {
        break missingId;
      }

      id = R.id.bassValue;
      TextView bassValue = ViewBindings.findChildViewById(rootView, id);
      if (bassValue == null) {
        break missingId;
      }

      id = R.id.ctlPage;
      LinearLayout ctlPage = ViewBindings.findChildViewById(rootView, id);
      if (ctlPage == null) {
        break missingId;
      }

      id = R.id.eqLedBig;
      EqLedView eqLedBig = ViewBindings.findChildViewById(rootView, id);
      if (eqLedBig == null) {
        break missingId;
      }

      id = R.id.eqPage;
      LinearLayout eqPage = ViewBindings.findChildViewById(rootView, id);
      if (eqPage == null) {
        break missingId;
      }

      id = R.id.hapticSwitch;
      androidx.appcompat.widget.SwitchCompat hapticSwitch = ViewBindings.findChildViewById(rootView, id);
      if (hapticSwitch == null) {
        break missingId;
      }

      id = R.id.presetRowA;
      LinearLayout presetRowA = ViewBindings.findChildViewById(rootView, id);
      if (presetRowA == null) {
        break missingId;
      }

      id = R.id.presetRowB;
      LinearLayout presetRowB = ViewBindings.findChildViewById(rootView, id);
      if (presetRowB == null) {
        break missingId;
      }

      id = R.id.sheetPreset;
      TextView sheetPreset = ViewBindings.findChildViewById(rootView, id);
      if (sheetPreset == null) {
        break missingId;
      }

      id = R.id.spdSeek;
      SeekBar spdSeek = ViewBindings.findChildViewById(rootView, id);
      if (spdSeek == null) {
        break missingId;
      }

      id = R.id.spdValue;
      Button spdValue = ViewBindings.findChildViewById(rootView, id);
      if (spdValue == null) {
        break missingId;
      }

      id = R.id.tabCtl;
      Button tabCtl = ViewBindings.findChildViewById(rootView, id);
      if (tabCtl == null) {
        break missingId;
      }

      id = R.id.tabEq;
      Button tabEq = ViewBindings.findChildViewById(rootView, id);
      if (tabEq == null) {
        break missingId;
      }

      id = R.id.timerRow;
      LinearLayout timerRow = ViewBindings.findChildViewById(rootView, id);
      if (timerRow == null) {
        break missingId;
      }

      id = R.id.timerValue;
      TextView timerValue = ViewBindings.findChildViewById(rootView, id);
      if (timerValue == null) {
        break missingId;
      }

      id = R.id.volLabel;
      TextView volLabel = ViewBindings.findChildViewById(rootView, id);
      if (volLabel == null) {
        break missingId;
      }

      id = R.id.volSeek;
      SeekBar volSeek = ViewBindings.findChildViewById(rootView, id);
      if (volSeek == null) {
        break missingId;
      }

      id = R.id.volValue;
      TextView volValue = ViewBindings.findChildViewById(rootView, id);
      if (volValue == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded; the cast of the root to LinearLayout
      // happens here, after the lookups, so a root of another type fails only once every child is
      // present.
      return new SheetSoundBinding((LinearLayout) rootView, balSeek, balValue, bassSeek, bassValue,
          ctlPage, eqLedBig, eqPage, hapticSwitch, presetRowA, presetRowB, sheetPreset, spdSeek,
          spdValue, tabCtl, tabEq, timerRow, timerValue, volLabel, volSeek, volValue);
    }
    // getResourceName gives the package:type/entry form, so a missing volSeek yields a message
    // ending in id/volSeek; with tabCtl and volSeek both missing, only tabCtl is named, because it
    // is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
