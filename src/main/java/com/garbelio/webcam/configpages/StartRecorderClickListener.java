/*
 * Runs the thumbnail migration task with the stored context whenever the preference is clicked.
 */
package com.garbelio.webcam.configpages;

import android.content.Context;

import androidx.preference.Preference;

public final class StartRecorderClickListener implements Preference.OnPreferenceClickListener {
	public final Context context;

	@Override
	public boolean onPreferenceClick(Preference preference) {
		new RecorderConfiguration.ThumbnailMigrationTask(context).execute(new Void[0]);
		// Returning false leaves the click unconsumed by this listener.
		return false;
	}

	public StartRecorderClickListener(Context migrateThumbnails) {
		this.context = migrateThumbnails;
	}
}
