package com.garbelio.webcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.garbelio.webcam.pro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: starts the program from its launcher intent and works its screens as a user does. */
public final class Screens {
	public static Configuration launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Configuration.class, launcher).setup().get();
	}

	/** The page the navigation graph shows now. */
	public static Fragment page(Configuration activity) {
		shadowOf(Looper.getMainLooper()).idle();
		NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container_view);
		return host.getChildFragmentManager().getPrimaryNavigationFragment();
	}

	public static Preference find(PreferenceGroup group, CharSequence title) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if (title.equals(p.getTitle())) return p;
			Preference inner = p instanceof PreferenceGroup ? find((PreferenceGroup) p, title) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	/** Taps the entry with this title on the current page; answers the page shown afterwards. */
	public static Fragment tap(Configuration activity, int titleId) {
		PreferenceFragmentCompat page = (PreferenceFragmentCompat) page(activity);
		find(page.getPreferenceScreen(), activity.getString(titleId)).performClick();
		return page(activity);
	}

	/** Taps an edit-text entry, types the text in its dialog and presses OK. */
	public static void type(Configuration activity, int titleId, String text) {
		tap(activity, titleId);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
		ok(dialog);
	}

	public static void ok(Dialog dialog) {
		(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)
				: ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
