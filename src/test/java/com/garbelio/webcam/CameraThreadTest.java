package com.garbelio.webcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.garbelio.webcam.utils.Camera1Source;
import com.garbelio.webcam.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The running screen's camera thread drives the device camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraThreadTest {
	@After
	public void endRollings() {
		NativeSide.endRollings();
	}

	Rolling rolling;
	Camera camera;

	@Before
	public void setUp() {
		BackCamera.install();
	}

	void startRolling() {
		rolling = BackCamera.startRolling();
		camera = ((Camera1Source) rolling.endpointManager.core.camera).camera;
	}

	/** What a custom-interface button or a CAMERA_ACTION broadcast does: one step of a setting. */
	void step(String setting, int increment) {
		rolling.sendBroadcast(new Intent("com.garbelio.webcam.CAMERA_ACTION").putExtra("action",
				"(action,camera_action)(camera_action,inc)(cam_setting," + setting + ")(increment," + increment + ")"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theCameraOpensWithTheStoredSettingsAndPreviews() {
		Prefs.setSize(Prefs.FrameKind.Video, 320, 240);
		Prefs.setSize(Prefs.FrameKind.Photo, 640, 480);
		Prefs.setInt(Prefs.IntPref.Fps, 15000);
		startRolling();

		Camera.Parameters params = camera.getParameters();
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals("320x240", params.get("preview-size"));
		assertEquals("640x480", params.get("picture-size"));
		assertEquals("the narrowest range reaching 15 fps", "15000,15000", params.get("preview-fps-range"));
		assertEquals("no stored zoom leaves the camera's", 0, params.getZoom());
	}

	@Test
	public void zoomAndExposureStepsFromTheLiveControlsChangeTheCamera() {
		startRolling();

		step("zoom", 1);
		assertEquals(1, camera.getParameters().getZoom());
		step("zoom", 5);
		assertEquals("a step past the last zoom stops there", 2, camera.getParameters().getZoom());
		step("exposure", -2);
		assertEquals(-2, camera.getParameters().getExposureCompensation());
		assertEquals(-2, Prefs.getInt(Prefs.IntPref.ExposureCompensation));
	}
}
