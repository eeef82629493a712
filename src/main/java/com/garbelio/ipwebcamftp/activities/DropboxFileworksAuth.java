package com.garbelio.ipwebcamftp.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.dropbox.DropboxFragment;

import com.garbelio.ipwebcamftp.services.DropboxService;
import com.garbelio.webcam.pro.R;

/**
 * Settings activity of the Dropbox uploader: DropboxFragment links the account and picks the
 * folder; OK (enabled once an account is linked) hands back a token naming DropboxService and
 * that folder.
 */
public class DropboxFileworksAuth extends FileworksWrapper {
	public final DropboxFragment dropbox = new DropboxFragment();

	@Override public final Fragment createFragment() {
		return dropbox;
	}

	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View v) {
				dropbox.prefs.put(0, DropboxFragment.pathKey, dropbox.pathHolder.value);
				finishWith(DropboxService.class, R.string.dropbox_uploader, dropbox.prefs, DropboxFragment.preferenceStore);
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
