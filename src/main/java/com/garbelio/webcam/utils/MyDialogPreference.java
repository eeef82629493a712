/*
 * Declares a framework dialog preference that can be inflated from XML attributes and that
 * overrides the click handler.
 */
package com.garbelio.webcam.utils;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class MyDialogPreference extends DialogPreference {

  public MyDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final void onClick() {
    throw null;
  }
}
