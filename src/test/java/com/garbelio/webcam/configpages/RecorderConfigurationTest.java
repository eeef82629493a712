package com.garbelio.webcam.configpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.garbelio.webcam.Configuration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The recorder page, reached from the camera page through the graph, writes what the user sets to Prefs. */
@RunWith(RobolectricTestRunner.class)
public class RecorderConfigurationTest {
	@Test
	public void pageStoresChunkBitrateAndFormatAndHoldsItsLimits() {
		Configuration c = Robolectric.buildActivity(Configuration.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		c.navController.navigate(R.id.action_configurationMain_to_cameraConfiguration);
		c.navController.navigate(R.id.action_cameraConfiguration_to_recorderConfiguration);
		ShadowLooper.idleMainLooper();
		PreferenceScreen page = ((RecorderConfiguration) c.getSupportFragmentManager()
				.findFragmentById(R.id.nav_fragment_container_view).getChildFragmentManager()
				.getPrimaryNavigationFragment()).getPreferenceScreen();
		Preference chunk = page.getPreference(0), free = page.getPreference(1);

		assertTrue(chunk.callChangeListener("5"));
		assertTrue(page.getPreference(3).callChangeListener("3"));
		assertTrue(page.getPreference(4).callChangeListener("0"));
		assertEquals(5, Prefs.getInt(IntPref.VideoChunkLen));
		assertEquals(1500000, Prefs.getInt(IntPref.VideoBitrate));
		assertEquals("the software H.264 row", 4, Prefs.getInt(IntPref.VideoFormat));

		assertTrue(free.callChangeListener("100"));
		assertEquals(520, Prefs.getInt(IntPref.VideoFreeSpace));
		assertEquals("Keeping 520 MB free", free.getSummary());
		assertFalse("not an int", chunk.callChangeListener("99999999999"));
		assertEquals(5, Prefs.getInt(IntPref.VideoChunkLen));
	}
}
