package com.garbelio.webcam;

import java.util.Arrays;

import android.app.Activity;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: plays the native server's side of Interop (the natives themselves answer 0 here). */
public final class NativeSide {
	/**
	 * Robolectric keeps static state between tests: a fresh Interop (with the current test's
	 * shadows) drops the endpoints that earlier tests' applications registered, and the current
	 * application registers its own again.
	 */
	public static void freshEndpoints() {
		ReflectionHelpers.callConstructor(Interop.class);
		((App) RuntimeEnvironment.getApplication()).onCreate();
	}

	/** Sends the message named in SettingsKeys.settingNames, as the native server would. */
	public static int send(String name, byte[] payload) {
		int id = Arrays.asList(SettingsKeys.settingNames).indexOf(name);
		if (id < 0) throw new IllegalArgumentException(name);
		return Interop.instance.onRcvMessage(id, payload);
	}

	/**
	 * Robolectric destroys no activity a test leaves: ends the polling tasks of each Rolling still
	 * alive (as its onDestroy would), which would otherwise hold AsyncTask's pool for later tests.
	 */
	public static void endRollings() {
		for (Stage stage : Stage.values())
			for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))
				if (a instanceof Rolling) ((Rolling) a).cancelTasks();
	}
}
