package com.garbelio.webcam.configpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.bridge.VideoStorageBridge;

import com.garbelio.webcam.Configuration;
import com.garbelio.webcam.Interop;
import com.garbelio.webcam.NativeSide;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;
import com.garbelio.webcam.utils.Prefs.PrefKey;

import java.io.File;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import webcam.dispatch.ModuleType;

/** The recorder page, reached from the camera page through the graph: its settings, save location and thumbnail rebuild. */
@RunWith(RobolectricTestRunner.class)
public class RecorderConfigurationTest {
	Configuration c;

	/** The recorder page, reached from the main page through the camera page. */
	PreferenceScreen openPage() {
		c = Robolectric.buildActivity(Configuration.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		c.navController.navigate(R.id.action_configurationMain_to_cameraConfiguration);
		c.navController.navigate(R.id.action_cameraConfiguration_to_recorderConfiguration);
		ShadowLooper.idleMainLooper();
		return ((RecorderConfiguration) c.getSupportFragmentManager()
				.findFragmentById(R.id.nav_fragment_container_view).getChildFragmentManager()
				.getPrimaryNavigationFragment()).getPreferenceScreen();
	}

	@Test
	public void pageStoresChunkBitrateAndFormatAndHoldsItsLimits() {
		PreferenceScreen page = openPage();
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
		assertTrue(chunk.callChangeListener("0"));
		assertEquals("at least 1", 1, Prefs.getInt(IntPref.VideoChunkLen));
	}

	@Test
	public void theDirectoryPickerStoresTheChosenTree() {
		Preference location = openPage().getPreference(5);
		location.performClick();
		ShadowActivity activity = shadowOf(c);
		Intent chooser = activity.peekNextStartedActivityForResult().intent;
		Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

		Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies");
		activity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(tree));
		assertEquals(tree.toString(), Prefs.getString(PrefKey.VideoTargetSaf));
		assertEquals("primary:Movies", location.getSummary());
	}

	@Test
	public void rebuildingThumbnailsStoresAFrameOfEachRecording() throws Exception {
		NativeSide.freshEndpoints();
		PreferenceScreen page = openPage();
		VideoStorageBridge bridge = (VideoStorageBridge) Interop.getEndpoint(ModuleType.Storage);
		File video = new File(bridge.getVideoDirectory(c), "rec/a.mp4");
		video.getParentFile().mkdirs();
		video.createNewFile();
		ShadowMediaMetadataRetriever.addFrame(c, Uri.fromFile(video), 1,
				Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));

		page.getPreference(6).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 300 && progress.isShowing(); i++, Thread.sleep(50)) ShadowLooper.idleMainLooper();
		ByteBuffer thumb = bridge.loadFile("rec/a.mp4");
		assertEquals(1, thumb.getInt(0));
		Bitmap decoded = BitmapFactory.decodeByteArray(thumb.array(), 8, thumb.getInt(4));
		assertEquals("320x240", decoded.getWidth() + "x" + decoded.getHeight());
	}
}
