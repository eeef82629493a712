/*
 * Builds the optional-permissions settings screen: an entry that opens the system
 * overlay-permission page (API 23 and later only), a checkbox for the camera overlay, and an entry
 * whose click is handled by GpsPermissionClick. Both action entries are kept in fields so that
 * onResume can rewrite their summaries from the live permission state each time the screen comes
 * back, for example after the user returns from the system settings page. Permission results
 * delivered to the fragment are passed on to a PermissionRequester built with request code 99.
 */
package com.garbelio.webcam.configpages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.PermissionRequester;
import com.garbelio.webcam.utils.Prefs;

import app.prefs.StartActivityClickListener;
import app.prefs.BasePrefsFragment;
import app.prefs.handlers.GpsPermissionClick;

public class PermissionsConfiguration extends BasePrefsFragment
  implements ActivityCompat.OnRequestPermissionsResultCallback
{
	public int requestCode = 99;
	public PreferenceScreen overlayPref;
	public PreferenceScreen gpsPref;
	/**
	 * This field is initialised after requestCode because fields run in declaration order, so the
	 * requester receives 99. A later change to requestCode does not reach it.
	 */
	public PermissionRequester permissionRequester = new PermissionRequester(requestCode);

	/**
	 * Settings.canDrawOverlays exists only from API 23, so on older versions this method reports
	 * the permission as held.
	 */
	public static boolean hasOverlayPermission(Context context)
	{
		if (Build.VERSION.SDK_INT >= 23)
			return Settings.canDrawOverlays(context);
		return true;
	}

	@Override
	public final void createPreferences()
	{
		Context context = getPrefContext();
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

		// Add a Preference Category
		Preference preference = new PreferenceCategory(context, null);

		// Set its title
		preference.setTitle(R.string.optional_permissions);

		// Now add the category to the screen's hierarchy
		screen.addPreference(preference);

		boolean hasModernPermissionApi = (Build.VERSION.SDK_INT >= 23) ? true : false;

		// Only API 23 and later get the overlay entry, so overlayPref stays null on older devices
		// and onResume skips it.
		if (hasModernPermissionApi)
		{
			// Opens the system settings page that grants the overlay permission
			Intent _intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION").setData(
				Uri.fromParts("package", context.getPackageName(), null));

			PreferenceScreen pref = createActionPreference(
				R.string.draw_bg_permission,
				-1,
				new StartActivityClickListener(this, _intent));

			// Now add the element to the screen's hierarchy
			screen.addPreference(overlayPref = pref);
		}

		CheckBoxPreference pref2 = createCheckBoxPreferenceSimple(
			Prefs.BoolKey.DisplayCameraOverlay,
			false,
			R.string.show_bg_overlay,
			R.string.show_bg_overlay_desc);

		// Now add the element to the screen's hierarchy
		screen.addPreference(pref2);

		// Add the location permission item
		PreferenceScreen gpsAction = createActionPreference(R.string.allow_gps, -1, new GpsPermissionClick(this, context));

		// Now add the element to the screen's hierarchy
		screen.addPreference(gpsPref = gpsAction);

		// Now apply the full hierarchy to the app setup
		setPreferenceScreen(screen);
	}


	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The result is forwarded after the superclass call, so the shared requester sees every
		// result delivered to this fragment.
		permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		Context context = getPrefContext();

		if (overlayPref != null)
		{
			boolean is23 = (Build.VERSION.SDK_INT >= 23) ? true : false;

			if (is23)
			{
				// The permission is read again on each resume because the user may have changed it
				// on the system page that the overlay entry opens.
				boolean hasPermission = PermissionsConfiguration.hasOverlayPermission(context);

				if (hasPermission)
				{
					overlayPref.setSummary(R.string.enabled);
				}
				else
				{
					overlayPref.setSummary(R.string.draw_bg_permission_desc);
				}
			}
		}

		if (gpsPref != null)
		{
			// 0 is PackageManager.PERMISSION_GRANTED. When the permission is granted, the summary
			// follows the app's own DisableGps switch: true shows disabled and false shows
			// enabled. Without the permission, the summary explains how to allow it.
			boolean hasGps = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;

			if (hasGps)
			{
				boolean disableGps = Prefs.getBool(Prefs.BoolKey.DisableGps);

				if (disableGps)
				{
					gpsPref.setSummary(R.string.disabled);
				}
				else
				{
					gpsPref.setSummary(R.string.enabled);
				}
			}
			else
			{
				gpsPref.setSummary(R.string.allow_gps_desc);
			}
		}
	}
}
