/*
 * Returns SFTP upload settings to the caller as an encoded token. The preference fragment is
 * created along with the activity, and createFragment hands out that same instance, so OK reads
 * whatever the user entered in it. On OK the settings are resolved against
 * SftpPreferenceFragment.DEFAULTS to JSON, encoded with TokenCodec and returned with the
 * SftpService class name and a blurb. Cancel returns RESULT_CANCELED.
 */
package com.garbelio.ipwebcamftp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garbelio.ipwebcamftp.services.SftpService;
import com.garbelio.webcam.pro.R;

import options.NativeArrays;

import org.json.JSONException;

import support.TokenCodec;

import app.dropbox.SftpPreferenceFragment;

public class SftpFileworksAuth extends FileworksWrapper {
	
	/**
	 * One instance per activity, kept in a field because the OK handler reads its settings after
	 * the fragment has been shown.
	 */
	public SftpPreferenceFragment sftpSession = new SftpPreferenceFragment();
	
	@Override public final Fragment createFragment() {
		return sftpSession;
	}
	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SftpFileworksAuth activity = this;
		findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View v) {
				Intent result = new Intent();
				String encodedSettings = null;
				try {
					// A JSONException leaves TOKEN null, but the activity still finishes with
					// RESULT_OK.
					String json = NativeArrays.resolve(sftpSession.settings, SftpPreferenceFragment.DEFAULTS);
					encodedSettings = TokenCodec.encode(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				result.putExtra("com.garbelio.fileworks.SERVICE_PACKAGE", activity.getPackageName());
				result.putExtra("com.garbelio.fileworks.SERVICE_CLASS", SftpService.class.getName());
				result.putExtra("com.garbelio.fileworks.BLURB", activity.getString(R.string.sftp_uploader));
				result.putExtra("com.garbelio.fileworks.TOKEN", encodedSettings);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}
}
