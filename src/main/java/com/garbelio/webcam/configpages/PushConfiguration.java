/*
 * Builds a screen with two entries that navigate to the RTMP and SRT sub-pages through navigation
 * actions. On every start, each entry's summary is set to enabled or disabled from the matching
 * push flag in Prefs.
 */
package com.garbelio.webcam.configpages;

import android.content.Context;

import androidx.preference.PreferenceScreen;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

import app.prefs.NavigateClickListener;
import app.prefs.BasePrefsFragment;

public class PushConfiguration extends BasePrefsFragment
{
  public PreferenceScreen rtmpPref;
  public PreferenceScreen srtPref;

  @Override
  public final void createPreferences()
  {
    Context context = getPrefContext();
    PreferenceScreen pref = getPreferenceManager().createPreferenceScreen(context);

    rtmpPref = createActionPreference(
      R.string.rtmp_configuration,
      -1,
      new NavigateClickListener(this, R.id.action_pushConfiguration_to_rtmpConfiguration));
    pref.addPreference(rtmpPref);

    srtPref = createActionPreference(
        R.string.srt_configuration,
        -1,
        new NavigateClickListener(this, R.id.action_pushConfiguration_to_srtConfiguration));
    pref.addPreference(srtPref);

    // Now apply the full hierarchy to the app setup
    setPreferenceScreen(pref);
  }

  /**
   * This runs on every start, so returning from a sub-page shows the flag as it now stands. Both
   * fields are dereferenced without null checks, so createPreferences must have set them first.
   */
  @Override
  public final void onStart()
  {
    super.onStart();

    {
      boolean rtmpEnabled = Prefs.getBool(Prefs.BoolKey.RtmpPushEnabled);
      int summaryResId = rtmpEnabled ? R.string.enabled : R.string.disabled;
      rtmpPref.setSummary(summaryResId);
    }
    {
      boolean srtEnabled = Prefs.getBool(Prefs.BoolKey.SrtPushEnabled);
      srtPref.setSummary(srtEnabled ? R.string.enabled : R.string.disabled);
    }
  }
}
