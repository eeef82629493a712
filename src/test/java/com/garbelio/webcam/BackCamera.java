package com.garbelio.webcam;

import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;

/** Test helper: the device's one back camera, as Robolectric's camera shadow serves it. */
public final class BackCamera {
	/** Camera 0 faces back, with three preview sizes, two frame-rate ranges and three zoom steps. */
	public static void install() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		Camera camera = Camera.open(0);
		// The shadow keeps one Parameters object per camera, so these stay for every later open.
		camera.getParameters().unflatten(camera.getParameters().flatten()
				+ ";preview-size-values=320x240,640x480,1280x720;preview-fps-range-values=(15000,15000),(15000,30000)"
				+ ";zoom-supported=true;zoom-ratios=100,150,200;max-zoom=2;zoom=0");
		camera.release();
	}
}
