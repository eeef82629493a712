/*
 * Lets the user pick a storage document tree and hands it back to the caller as an encoded
 * settings token. PickerFragment checks the write-storage permission. It requests the permission
 * when it is missing and otherwise launches the system tree picker. The activity receives the
 * picker result, takes persistable access, shows the tree's document id and stores the tree URI in
 * its settings. OK resolves those settings to JSON, encodes them with TokenCodec and returns them
 * with the SdCardService class name, while Cancel returns RESULT_CANCELED. Fragment, activity and
 * PermissionDeniedAction share static view fields that are assigned in onCreateView and onCreate
 * and read by every later handler.
 */
package com.garbelio.ipwebcamftp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.s_2;

import com.garbelio.ipwebcamftp.services.SdCardService;
import com.garbelio.webcam.pro.R;

import options.Choice;
import options.ChoiceDialog;
import options.NativeArrays;

import org.json.JSONException;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garbelio.webcam.utils.PermissionHelper;

import app.prefs2.ConfigPreferenceFragment;
import support.TokenCodec;

import documents.DocumentContractCompat;

public class SdCardFileworksAuth extends FileworksWrapper {
	
	/**
	 * Supplies the pane's view and drives the permission-then-picker sequence, forwarding
	 * permission results to its helper.
	 */
	public static class PickerFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {
		/**
		 * Only write access to external storage is checked; one missing entry causes a request for
		 * the whole array.
		 */
		public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		/**
		 * Parks the activity, the denied action and the picker runnable until the permission
		 * result arrives; created in the constructor so it exists before any request.
		 */
		public PermissionHelper permissionHelper;
		public PickerFragment() {
			permissionHelper = new PermissionHelper();
		}
		/**
		 * Opens the picker at once, or defers it when any permission is missing, leaving the
		 * helper to run either the picker or the denied action once the user answers.
		 */
		public final void checkPermissionAndPick() {
			Runnable checkAction = new Runnable() {
				@Override public final void run() {
					// The read and write grant flags ask for URI access on the tree that comes
					// back.
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).addFlags(
							Intent.FLAG_GRANT_READ_URI_PERMISSION | 
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					// Started from the activity, so the result goes to the activity's
					// onActivityResult, which acts only on this request code 42.
					getActivity().startActivityForResult(Intent.createChooser(intent, null), 42);
					// Hides retry while a pick is under way; the denied and cancelled paths show
					// it again.
					retryButton.setVisibility(View.GONE);
				}
			};
			PermissionDeniedAction deniedAction = new PermissionDeniedAction();
			boolean needsRequest = false;
			// Below API 23 permissions are granted at install time, so no check is made and the
			// picker opens directly.
			if (Build.VERSION.SDK_INT >= 23) {
				for (String permission : PERMISSIONS) {
					// Any result other than 0 (PERMISSION_GRANTED) means the permission is
					// missing, and one miss is enough to stop scanning.
					if (ContextCompat.checkSelfPermission(getActivity(), permission) != 0) {
						needsRequest = true;
						break;
					}
				}
			}
			if (needsRequest) {
				// The answer comes back through onRequestPermissionsResult, which hands it to the
				// helper holding these three fields.
				requestPermissions(PERMISSIONS, 96);
				permissionHelper.activity = getActivity();
				permissionHelper.pendingAction = deniedAction;
				permissionHelper.pendingRunnable = checkAction;
			} else {
				checkAction.run();
			}
		}
		@Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Context context = inflater.getContext();
			// Fills the static status view and retry button that PermissionDeniedAction and the
			// activity's result handler also write to.
			View view = inflater.inflate(R.layout.info_fragment, null);
			statusView = (TextView)view.findViewById(R.id.textView);
			retryButton = (Button)view.findViewById(R.id.button);
			// Retry reruns the whole check, so a permission revoked in the meantime is asked for
			// again.
			retryButton.setOnClickListener(new View.OnClickListener() {
				@Override public final void onClick(View v) {
					checkPermissionAndPick();
				}
			});
			// The document tree picker needs API 21, so older devices only see a notice and no
			// picker is launched.
			if (Build.VERSION.SDK_INT < 21) {
				statusView.setText(R.string.android_lollipop_required);
			} else {
				checkPermissionAndPick();
			}
			return view;
		}
		/**
		 * Lets the helper run the parked picker runnable or the denied action, depending on the
		 * grant results.
		 */
		@Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		/**
		 * Picker results do not arrive here, because the chooser was started through
		 * getActivity().
		 */
		@Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * uriKey addresses the stored tree URI inside settings.
	 */
	public static final Choice<String> uriKey = s_2.e();
	public static final Choice<String> docKey = s_2.e();
	
	/**
	 * Spec built once from the name/key/value array; each instance's settings are created from it,
	 * and it is passed again to restoreFromIntent and to resolve.
	 */
	public static ChoiceDialog settingsSpec = ChoiceDialog.create(
			null,
			new Object[] {"uri", uriKey, "", "tt", docKey, "doc"},
			NativeArrays.DEFAULT_SCHEMA);
	
	/**
	 * Created on the first successful pick and reused for later picks.
	 */
	public DocumentContractCompat documentTreeHelper;
	public ChoiceDialog settings;
	{
		// Instance initializer, so settings already exist when onCreate checks their size.
		settings = ChoiceDialog.create(null, null, NativeArrays.toArray(settingsSpec));
	}
	
	/**
	 * Static, so they point at the most recently created views rather than belonging to one
	 * instance.
	 */
	public static TextView statusView;
	public static Button retryButton;
	public static Button okButton;
	
	/**
	 * Handles only request code 42, the picker launched by PickerFragment.
	 */
	@Override public final void   onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 42) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = (data == null ? null : data.getData());
				// Persistable access is taken before the null check; if it fails, the handler
				// returns without storing the URI or enabling OK.
				if (!SdCardService.takePersistablePermission(getContentResolver(), uri)) {
					return;
				}
				if (uri == null) return;
				if (documentTreeHelper == null) {
					documentTreeHelper = new DocumentContractCompat();
				}
				// The status shows the tree's document id, while settings keep the full URI string
				// under uriKey.
				String path = documentTreeHelper.getTreeDocumentId(uri);
				statusView.setText(path);
				okButton.setEnabled(true);
				settings.set(0, uriKey, uri.toString());
			} else {
				// Any non-OK result, including backing out of the chooser, is reported as
				// cancelled and offers retry.
				statusView.setText(R.string.cancelled_by_user);
				retryButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores from the launching intent only when settings hold nothing yet.
		if (settings.size() == 0) {
			ConfigPreferenceFragment.restoreFromIntent(this, settings, settingsSpec);
		}
		final SdCardFileworksAuth activity = this;
		// Assigned here to the static field so that onActivityResult can enable it after a pick.
		okButton = (Button)findViewById(R.id.button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				Intent result = new Intent();
				String encodedSettings = null;
				try {
					// On JSONException the trace is printed and TOKEN is put as null, yet the
					// result is still RESULT_OK.
					String json = NativeArrays.resolve(settings, settingsSpec);
					encodedSettings = TokenCodec.encode(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The extras tell the caller which package and service class to bind, plus a
				// display blurb.
				result.putExtra("com.garbelio.fileworks.SERVICE_PACKAGE", activity.getPackageName());
				result.putExtra("com.garbelio.fileworks.SERVICE_CLASS", SdCardService.class.getName());
				result.putExtra("com.garbelio.fileworks.BLURB", activity.getString(R.string.sdcard_uploader));
				result.putExtra("com.garbelio.fileworks.TOKEN", encodedSettings);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
		// Stays disabled until onActivityResult stores a picked tree.
		okButton.setEnabled(false);
		final Button cancelButton = (Button)findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Cancel returns no data.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	/**
	 * Returns a new PickerFragment on every call.
	 */
	@Override public final Fragment createFragment() {
		return new PickerFragment();
	}
}
