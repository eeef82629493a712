/*
 * Asks for runtime permissions through a fragment and runs a callback once all are granted.
 * request either runs the callback at once or stores it and starts the system request.
 * onRequestPermissionsResult, which must be routed here with the same requestCode, then runs it or
 * shows a rationale toast, and clears the stored state in both cases.
 */
package com.garbelio.webcam.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garbelio.webcam.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class PermissionRequester implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Maps permission names to string resources shown when that permission is denied; a permission
	 * without an entry is denied with no toast.
	 */
	public static HashMap<String, Integer> permissionRationales = new HashMap<String, Integer>();

	static {
		permissionRationales.put("android.permission.CAMERA", R.string.camera_use_rationale);
		permissionRationales.put("android.permission.RECORD_AUDIO", R.string.sound_use_rationale);
		permissionRationales.put("android.permission.WRITE_EXTERNAL_STORAGE", R.string.extstorage_use_rationale);
	}

	public Fragment fragment;
	public int requestCode;
	public DeniedCallback deniedCallback;

	public interface DeniedCallback {
		void run();
	}

	public Runnable grantedCallback;

	public PermissionRequester(int code) {
		requestCode = code;
	}

	public final void request(ActivityCompat.OnRequestPermissionsResultCallback fragment, String[] permissions, Runnable callback) {
		// WRITE_EXTERNAL_STORAGE is not requested on API 33 and above
		if (Build.VERSION.SDK_INT >= 33) {
			List<String> newList = new ArrayList<>(Arrays.asList(permissions));
			newList.remove("android.permission.WRITE_EXTERNAL_STORAGE");
			permissions = newList.toArray(new String[0]);
		}
		// The argument must be a Fragment, or this cast throws.
		this.fragment = (Fragment)fragment;

		boolean needAny = false;
		// Below API 23 permissions are granted at install, so needAny stays false and the callback
		// runs immediately.
		if (Build.VERSION.SDK_INT >= 23) {
			for (String permission: permissions) {
				if (ContextCompat.checkSelfPermission(this.fragment.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
					needAny = true;
					break;
				}
			}
		}

		// The whole list is requested, not only the missing permissions, and any earlier denied
		// callback is cleared.
		if (needAny) {
			this.fragment.requestPermissions(permissions, requestCode);
			deniedCallback = null;
			grantedCallback = callback;
		} else if (callback != null)
			callback.run();
	}

	@Override
	public final void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
		// Results for other request codes are ignored. The first denied entry runs deniedCallback,
		// shows that permission's rationale if one exists and stops. The granted callback runs
		// only when no entry is denied, which includes an empty result array.
		if (code == requestCode) {
			for (int i = 0; i < grantResults.length; i++)
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					if (deniedCallback != null)
						deniedCallback.run(); // Permission denied callback

					Integer rationaleStringRes = permissionRationales.get(permissions[i]);
					if (rationaleStringRes != null)
						Toast.makeText(fragment.getActivity(), rationaleStringRes.intValue(), Toast.LENGTH_LONG).show();
					deniedCallback = null;
					grantedCallback = null;
					fragment = null;
					return;
				}

			if (grantedCallback != null)
				grantedCallback.run();
			deniedCallback = null;
			grantedCallback = null;
			fragment = null;
		}
	}
}
