/*
 * A preference that, when tapped, first notifies the optional showListener and then shows its
 * AlertDialog. The XML-attribute constructor leaves dialog null, so it has to be assigned before
 * the first click.
 */
package com.garbelio.webcam.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class AlertDialogPreference extends Preference {
  public AlertDialog dialog;
  public Preference.OnPreferenceClickListener showListener;

  public AlertDialogPreference(Context context, AlertDialog dialog) {
    super(context, null);
    this.dialog = dialog;
  }

  public AlertDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final void onClick() {
    if (this.showListener != null)
      this.showListener.onPreferenceClick(this);
    this.dialog.show();
  }
}
