package com.garbelio.webcam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CamPreview;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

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

	/** Rolling starts and its preview surface appears, as on a device: the camera opens. */
	public static Rolling startRolling() {
		Rolling rolling = Robolectric.buildActivity(Rolling.class, new Intent()).setup().get();
		CamPreview preview = rolling.findViewById(R.id.previewSurf);
		ShadowSurfaceView.FakeSurfaceHolder holder =
				(ShadowSurfaceView.FakeSurfaceHolder) preview.getSurfaceView().getHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 640, 480);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return rolling;
	}
}
