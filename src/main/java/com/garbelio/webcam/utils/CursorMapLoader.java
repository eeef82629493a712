package com.garbelio.webcam.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.garbelio.webcam.App;

import java.util.Map;

public final class CursorMapLoader {
	/** Whether recordings can be written: storage permission granted (not asked for on API 33+). */
	public static boolean hasStorageAccess() {
		return Build.VERSION.SDK_INT >= 33 || ContextCompat.checkSelfPermission(App.context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/** Maps the path of every file under dir, prefix first, to its document URI. */
	public static void populate(Map<String, Uri> map, DocumentFile dir, String prefix) {
		for (DocumentFile file : dir.listFiles()) {
			String path = prefix + "/" + file.getName();
			if (file.isDirectory()) populate(map, file, path);
			else map.put(path, file.getUri());
		}
	}
}
