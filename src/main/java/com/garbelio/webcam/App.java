package com.garbelio.webcam;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.garbelio.webcam.utils.Prefs;

import app.bridge.LocationWebHandler;
import app.bridge.NativeDeviceBridge;
import app.bridge.VideoEndpoint;
import app.bridge.VideoStorageBridge;
import app.bridge.ZentarixImpl;

/** The application: holds the process-wide instance and context that the rest of the code reads. */
public final class App extends Application {
	public static App instance;
	public static Context context;

	public static Context get() {
		return context;
	}

	/** Set before any component is made, since receivers' static initializers read Prefs. */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		instance = this;
		context = this;
		Prefs.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The endpoints the native server calls that nothing else creates (WebServer registers its own).
		Interop.registerEndpoint(new VideoEndpoint());
		Interop.registerEndpoint(new ZentarixImpl());
		Interop.registerEndpoint(new VideoStorageBridge(context));
		Interop.registerEndpoint(new NativeDeviceBridge());
		LocationWebHandler.appResources = getResources();
	}
}
