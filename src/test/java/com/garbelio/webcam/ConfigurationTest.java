package com.garbelio.webcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.EditText;

import androidx.preference.PreferenceScreen;

import com.garbelio.webcam.configpages.CameraConfiguration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The program's start: the launcher opens Configuration on its main settings page. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
	/** The README's start command runs this: it prints what the screen shows. */
	@Test
	public void launcherIntentShowsTheMainPageWithItsEntries() {
		Configuration activity = Screens.launch();
		PreferenceScreen main = ((ConfigurationMain) Screens.page(activity)).getPreferenceScreen();
		String[] entries = new String[main.getPreferenceCount()];
		System.out.println(activity.getSupportActionBar().getTitle());
		for (int i = 0; i < entries.length; i++)
			System.out.println("  " + (entries[i] = main.getPreference(i).getTitle().toString()));

		assertEquals("Camera Server", activity.getSupportActionBar().getTitle().toString());
		assertArrayEquals(new String[] {"Camera", "Local broadcasting", "Motion detection", "Video overlay",
				"Power management", "Optional permissions", "Stream push (RTMP, SRT)", "Sensors", "ONVIF",
				"Cloud streaming", "Plug-ins", "Custom interface"}, entries);
	}

	@Test
	public void cameraEntryAsksForTheCameraThenOpensTheCameraPage() {
		Configuration activity = Screens.launch();
		Screens.tap(activity, R.string.camera_configuration);
		assertTrue(Screens.page(activity) instanceof ConfigurationMain);
		assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(Screens.tap(activity, R.string.camera_configuration) instanceof CameraConfiguration);
		assertEquals(R.id.cameraConfiguration, activity.navController.getCurrentDestination().getId());
	}

	@Test
	public void cheatsMenuItemOpensTheCheatDialogWhichAppliesTheCheat() {
		Configuration activity = Screens.launch();
		shadowOf(activity).clickMenuItem(R.id.cheats_menu);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.enter_a_cheat), shadowOf(dialog).getMessage());

		((EditText) shadowOf(dialog).getView()).setText("set(Port,8090)");
		Screens.ok(dialog);
		assertEquals(8090, Prefs.getInt(Prefs.IntPref.Port));
	}
}
