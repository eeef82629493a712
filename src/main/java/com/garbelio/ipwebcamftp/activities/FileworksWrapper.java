package com.garbelio.ipwebcamftp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garbelio.webcam.pro.R;

import options.ChoiceDialog;
import options.NativeArrays;

import org.json.JSONException;

import support.TokenCodec;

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

	/**
	 * Answers the plug-in client with the uploader's service, blurb and settings token (values
	 * written with schema, then enciphered) and closes; values that cannot be written leave the
	 * token null.
	 */
	public final void finishWith(Class<?> service, int blurb, ChoiceDialog values, ChoiceDialog schema) {
		String token = null;
		try {
			token = TokenCodec.encode(NativeArrays.save(values, schema));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setResult(Activity.RESULT_OK, new Intent()
				.putExtra("com.garbelio.fileworks.SERVICE_PACKAGE", getPackageName())
				.putExtra("com.garbelio.fileworks.SERVICE_CLASS", service.getName())
				.putExtra("com.garbelio.fileworks.BLURB", getString(blurb))
				.putExtra("com.garbelio.fileworks.TOKEN", token));
		finish();
	}
}
