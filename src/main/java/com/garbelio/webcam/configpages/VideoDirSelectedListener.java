/*
 * Handles a pick from the directory list. Unless skipSave is set, it saves the chosen path plus
 * /ipwebcam_videos as VideoTargetDir, and it always shows the bare path as the summary.
 */
package com.garbelio.webcam.configpages;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.garbelio.webcam.utils.Prefs;

import app.prefs.BasePrefsFragment;

public final class VideoDirSelectedListener
  implements BasePrefsFragment.ValueChangeCallback
{
  @Override
  public final void onValueChanged(Preference preference, Object value, int index, String label, boolean skipSave) {
    ListPreference listPreference = (ListPreference) preference;
    String dir = (String) value;
    if (!skipSave)
    {
      StringBuilder builder = new StringBuilder();
      builder.append(dir);
      builder.append("/ipwebcam_videos");
      Prefs.setString(Prefs.PrefKey.VideoTargetDir, builder.toString());
    }
    listPreference.setSummary(dir);
  }
}
