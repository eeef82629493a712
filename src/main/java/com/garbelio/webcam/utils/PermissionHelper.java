/*
 * Handles the permission result for request code 96. If no permission was denied, pendingRunnable
 * runs. Otherwise pendingAction runs, and a toast shows the rationale string mapped to the first
 * denied permission, if it has one. In both cases the pending action, runnable and activity are
 * cleared, so each request is answered once.
 */
package com.garbelio.webcam.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.garbelio.webcam.pro.R;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;

/** Handles the results of permission requests. */
final public class PermissionHelper implements ActivityCompat.OnRequestPermissionsResultCallback
{
		
	/**
	 * Maps permission names to rationale string resources; a permission without an entry shows no
	 * toast.
	 */
	public static HashMap<String, Integer> permissionRationales = new HashMap<String, Integer>();
	static { 
		permissionRationales.put(Manifest.permission.CAMERA, R.string.camera_use_rationale);
		permissionRationales.put(Manifest.permission.RECORD_AUDIO, R.string.sound_use_rationale);
		permissionRationales.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.extstorage_use_rationale);
	}

	public interface PermissionAction{
		void run();
	}
	
	public PermissionAction pendingAction;
	public Activity activity;
	public Runnable pendingRunnable;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Results with any other request code are ignored and leave the pending fields untouched.
		final int REQUEST_PERMISSIONS = 96;
		if (requestCode == REQUEST_PERMISSIONS){
			
			int missingPermission = -1;
			// Stops at the first denial. An empty result array finds none and is treated as a full
			// grant.
			for (int i = 0; i < grantResults.length; i++){
				if (grantResults[i] == PackageManager.PERMISSION_DENIED){
					missingPermission = i;
					break;
				}
			}
			
			if (missingPermission == -1){
				if (pendingRunnable != null){
					pendingRunnable.run();
				}
				pendingAction = null;
				pendingRunnable = null;
				activity = null;
			}
			else{
				if (pendingAction != null){
					pendingAction.run();
				}
				Integer rationale = permissionRationales.get(permissions[missingPermission]);
				if (rationale != null){
					// Uses activity as the toast context before it is cleared below.
					Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
				}
				pendingAction = null;
				pendingRunnable = null;
				activity = null;
			}
		}
	}
	
}
