/*
 * Builds the power settings screen in three categories: inactivity (a timeout value plus switches
 * to stop the camera and deactivate the display), sleep behaviour (keep active, shallow sleep) and
 * miscellaneous (notification and autostart). Each switch is bound to a Prefs.BoolKey and the
 * timeout to a Prefs.IntPref, so the BasePrefsFragment helpers handle reading and storing them.
 * The autostart switch uses the same key in both branches. Only its description, its listener and
 * its enabled state depend on the overlay permission, which is checked once, when the screen is
 * built.
 */
package com.garbelio.webcam.configpages;

import android.content.Context;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

import app.prefs.BasePrefsFragment;
import app.prefs.handlers.InactivityTimeoutChangeListener;
import app.prefs.handlers.NoOpStateListener;
import app.prefs.handlers.StreamBootWarningListener;

public class PowerConfiguration extends BasePrefsFragment
{
  // Preference key of the autostart switch
  private static final Prefs.BoolKey SUBITEM_ENABLE_AUTOSTART = Prefs.BoolKey.RunOnBootup;

  @Override
  public final void createPreferences()
  {
    Context context = getPrefContext();
    PreferenceScreen pref = getPreferenceManager().createPreferenceScreen(context);

    // Inactivity
    PreferenceCategory category = new PreferenceCategory(context, null);
    category.setTitle(R.string.inactivity);
    pref.addPreference(category);

    // The timeout is stored under InactivityTimeout. Edits go through
    // InactivityTimeoutChangeListener, which is given this fragment.
    EditTextPreference edit = createEditTextPreference(
      R.string.inactivity_timeout,
      R.string.inactivity_timeout_enter,
      Prefs.IntPref.InactivityTimeout,
      new InactivityTimeoutChangeListener(this));
    category.addPreference(edit);

    CheckBoxPreference check = createCheckBoxPreferenceSimple(
      Prefs.BoolKey.InactivityDisableCamera,
      false,
      R.string.stop_camera,
      R.string.stop_camera_desc);
    category.addPreference(check);

    // The check variable is reused. Each checkbox is already attached to its category before the
    // variable is replaced.
    check = createCheckBoxPreferenceSimple(
      Prefs.BoolKey.InactivityDisableScreen,
      false,
      R.string.deact_display,
      R.string.deact_display_desc);
    category.addPreference(check);


    // Settings for when device goes to sleep
    category = new PreferenceCategory(context, null);
    category.setTitle(R.string.sleep_behavior);
    pref.addPreference(category);

    check = createCheckBoxPreferenceSimple(
      Prefs.BoolKey.Awake,
      false,
      R.string.keep_active,
      R.string.keep_active_desc);
    category.addPreference(check);

    check = createCheckBoxPreferenceSimple(
      Prefs.BoolKey.ShallowSleep,
      false,
      R.string.shallow_sleep,
      R.string.shallow_sleep_desc);
    category.addPreference(check);

    category = new PreferenceCategory(context, null);
    category.setTitle(R.string.misc);
    pref.addPreference(category);

    // This switch defaults to true, unlike every other switch on this screen, which defaults to
    // false.
    check = createCheckBoxPreferenceSimple(
      Prefs.BoolKey.Notification,
      true,
      R.string.disable_notification,
      R.string.don_t_show_app_running_in_background);
    category.addPreference(check);

    // Autostart needs the overlay permission; without it the switch is shown
    // with an explanation and disabled
    if (PermissionsConfiguration.hasOverlayPermission(context))
    {
      check = createCheckBoxPreference(
          SUBITEM_ENABLE_AUTOSTART,
          false,
          R.string.autostart,
          R.string.autostart_desc,
          new StreamBootWarningListener(context));
      category.addPreference(check);
    }
    else
    {
      // The disabled switch keeps the RunOnBootup key but gets NoOpStateListener instead of
      // StreamBootWarningListener.
      check = createCheckBoxPreference(
          SUBITEM_ENABLE_AUTOSTART,
          false,
          R.string.autostart,
          R.string.autostart_requires_permission,
          new NoOpStateListener());
      // Disable the preference while the permission is missing
      check.setEnabled(false);
      category.addPreference(check);
    }

    // Now apply the full hierarchy to the app setup
    setPreferenceScreen(pref);
  }
}
