package com.garbelio.webcam.configpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ListView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.garbelio.webcam.BackCamera;
import com.garbelio.webcam.Configuration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Size2;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The camera settings page, reached from Configuration's camera entry through the graph. */
@RunWith(RobolectricTestRunner.class)
public class CameraConfigurationTest {
	/** A device whose camera service opens no camera. */
	@Implements(Camera.class)
	public static class ShadowNoCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	final Context app = RuntimeEnvironment.getApplication();

	PreferenceFragmentCompat openCameraPage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Configuration activity = Robolectric.buildActivity(Configuration.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.nav_fragment_container_view);
		find((PreferenceFragmentCompat) host.getChildFragmentManager().getPrimaryNavigationFragment(),
				R.string.camera_configuration).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (PreferenceFragmentCompat) host.getChildFragmentManager().getPrimaryNavigationFragment();
	}

	Preference find(PreferenceFragmentCompat page, int title) {
		return find(page.getPreferenceScreen(), app.getString(title));
	}

	static Preference find(PreferenceGroup group, String title) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if (title.equals(String.valueOf(p.getTitle()))) return p;
			Preference inner = p instanceof PreferenceGroup ? find((PreferenceGroup) p, title) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	@Test
	public void thePageListsTheCameraSizesAndFpsAndStoresThePickedOnes() {
		BackCamera.install();
		PreferenceFragmentCompat page = openCameraPage();

		Preference resolution = find(page, R.string.video_resolution);
		resolution.performClick();
		ListView sizes = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(3, sizes.getCount());
		assertEquals("1280x720", ((Map<?, ?>) sizes.getItemAtPosition(2)).get("title"));
		sizes.performItemClick(null, 2, 2);
		assertEquals(new Size2(1280, 720), Prefs.getSize(Prefs.FrameKind.Video));
		assertEquals("1280x720", resolution.getSummary());

		EditTextPreference fps = (EditTextPreference) find(page, R.string.fps_limit);
		assertEquals(app.getString(R.string.fps_description).replace("$VAL", "30"), fps.getDialogMessage());
		assertTrue(fps.callChangeListener("12.5"));
		assertEquals(12500, Prefs.getInt(Prefs.IntPref.Fps));
		assertEquals("12.5", fps.getSummary());
		assertTrue("unreadable text keeps the limit", !fps.callChangeListener("fast"));
	}

	@Test
	@Config(shadows = ShadowNoCamera.class)
	public void withNoCameraThePageSaysItCannotOpenOne() {
		openCameraPage();

		assertTrue(ShadowToast.showedToast(app.getString(R.string.camera_is_used_by_another_app)));
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.cannot_open_configured_camera), shadowOf(retry).getMessage());
	}
}
