package com.garbelio.webcam;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.garbelio.webcam.utils.Prefs;

/** The application: holds the process-wide instance and context that the rest of the code reads. */
public final class App extends Application {
	public static App instance;
	public static Context context;

	public static Context get() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		Prefs.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
}
