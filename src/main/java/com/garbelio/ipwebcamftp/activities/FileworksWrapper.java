package com.garbelio.ipwebcamftp.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garbelio.webcam.pro.R;

/**
 * A settings activity of an uploader: the subclass's fragment above Cancel and OK buttons
 * (button_cancel, button_ok), whose handlers the subclass sets in its onCreate.
 */
public abstract class FileworksWrapper extends FragmentActivity {
	public abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileworks_wrapper);
		getSupportFragmentManager().beginTransaction().replace(R.id.fileworks_fragment, createFragment()).commit();
	}
}
