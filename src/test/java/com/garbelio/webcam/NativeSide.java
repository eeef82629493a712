package com.garbelio.webcam;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

/** Test helper: plays the native server's side of Interop (the natives themselves answer 0 here). */
public final class NativeSide {
	/**
	 * Robolectric keeps static state between tests: drop the endpoints that earlier tests'
	 * applications registered, and let the current application register its own again.
	 */
	public static void freshEndpoints() {
		Interop.instance.endpoints.clear();
		((App) RuntimeEnvironment.getApplication()).onCreate();
	}

	/** Sends the message named in SettingsKeys.settingNames, as the native server would. */
	public static int send(String name, byte[] payload) {
		int id = Arrays.asList(SettingsKeys.settingNames).indexOf(name);
		if (id < 0) throw new IllegalArgumentException(name);
		return Interop.instance.onRcvMessage(id, payload);
	}
}
