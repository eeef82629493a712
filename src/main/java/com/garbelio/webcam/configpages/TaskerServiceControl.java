/*
 * Plugin edit screen that lets a host app store one of three actions: start, stop, or a custom
 * action built from camera settings. onCreate fills actionTable with rows of radio id, mode string
 * and label resource, and restores the radio matching a previously saved mode. It also wires a
 * button that opens the default camera to feed an action picker. finish turns the checked radio
 * into the result bundle, so the OK button and any options item both produce their result there.
 */
package com.garbelio.webcam.configpages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import app.prefs.ActionPickerRunnable;
import handlers.ModeCheckListener;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.CameraHandle;
import com.garbelio.webcam.utils.UiUtils;

import app.dict.DictOwner;
import app.dict.Dictionary;

import options.Choice;
import options.ChoiceDialog;

import app.prefs2.CryptoUtil;

public class TaskerServiceControl extends Activity {
	/**
	 * Addressed by idColumn, modeColumn and labelColumn; row i of each column describes one radio
	 * button.
	 */
	public ChoiceDialog actionTable;
	public final Choice<Integer> idColumn = new Choice<>(Integer.class);
	public final Choice<String> modeColumn = new Choice<>(String.class);
	public final Choice<Integer> labelColumn = new Choice<>(Integer.class);
	/**
	 * Holds the custom action; it is read only when the custom radio is the checked one at finish.
	 */
	public Dictionary actionDictionary = new Dictionary();
	public RadioButton otherActionRadio;

	@Override
	public void finish() {
		// Stays cancelled when no radio is checked.
		setResult(RESULT_CANCELED);
		// The first checked radio decides the result, and the loop stops there.
		for (int i = 0; i < actionTable.rowCount(); ++i) {
			final Integer id = (Integer) actionTable.get(i, idColumn);
			final RadioButton button = (RadioButton) findViewById(id);
			if (button.isChecked()) {
				final Intent intent = new Intent();
				final Bundle resultBundle = new Bundle();
				String action = (String) actionTable.get(i, modeColumn);
				// Each stored string is paired with a _sig value that CryptoUtil.encrypt produces
				// from that string.
				resultBundle.putString("tasker_event_mode", action);
				resultBundle.putString("tasker_event_mode_sig", CryptoUtil.encrypt(action));
				// Only the custom action also carries its serialized dictionary, signed the same
				// way.
				if ("action_from_ser".equals(action)) {
					action = actionDictionary.serialize();
					resultBundle.putString("tasker_task_action", action);
					resultBundle.putString("tasker_task_action_sig", CryptoUtil.encrypt(action));
				}
				// The blurb is the label text of the chosen row.
				intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", getString((Integer) actionTable.get(i, labelColumn)));
				intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);
				setResult(RESULT_OK, intent);
				break;
			}
		}
		super.finish();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionTable = ChoiceDialog.create(
				this,
				new Object[]{
				R.id.rbStart,	"start_server",		R.string.start_server,
				R.id.rbStop,	"stop_server",		R.string.stop_camera,
				R.id.rbOther,	"action_from_ser",	R.string.custom_action
				}
		, new Choice[]{idColumn, modeColumn, labelColumn});
		UiUtils.setActionBarTitleRes(this, R.string.tasker);
		setContentView(R.layout.tasker_actions);

		// Without overlay permission the start radio is disabled and relabelled, so it cannot be
		// picked.
		if (!PermissionsConfiguration.hasOverlayPermission(this)) {
			RadioButton button = (RadioButton) findViewById(R.id.rbStart);
			button.setEnabled(false);
			button.setText(R.string.autostart_requires_permission);
		}

		((Button) findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {

			/**
			 * Called when a view has been clicked.
			 *
			 * @param v The view that was clicked.
			 */
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Null when the host supplies no earlier configuration; then nothing is preselected.
		final Bundle intentExtras = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

		for (int i = 0; i < actionTable.rowCount(); ++i) {
			Integer id = (Integer) actionTable.get(i, idColumn);
			final RadioButton button = (RadioButton) findViewById(id);
			button.setOnCheckedChangeListener(new ModeCheckListener(this, id));
		}

		otherActionRadio = (RadioButton) findViewById(R.id.rbOther);

		if (intentExtras != null) {
			String action = intentExtras.getString("tasker_event_mode");
			if (action != null) {
				int row = actionTable.indexOf(action, modeColumn);
				// A saved mode absent from the table leaves every radio unchecked.
				if (row >= 0) {
					final Integer id = (Integer) actionTable.get(row, idColumn);
					final RadioButton button = (RadioButton) findViewById(id);
					button.setChecked(true);
				}
			}
		}

		final TaskerServiceControl activity = this;
		((Button) findViewById(R.id.other_actions)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CameraFactory ui = new CameraFactory(activity);
				CameraFactory.CameraCallback callback = new CameraFactory.CameraCallback() {

					@Override
					public void onError(Exception e) {
						Toast.makeText(activity, R.string.camera_is_used_by_another_app, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onCameraOpened(CameraHandle handle) {
						if (handle == null) {
							UiUtils.showToast(getString(R.string.camera_is_used_by_another_app));
							return;
						}
						// The settings table is also stored in UiUtils.configStore. The camera is
						// released right after the table is read, before the picker opens.
						ChoiceDialog cd = UiUtils.configStore = handle.getSettings().getSettingsTable(activity);
						handle.release();
						// Opening the picker selects the custom radio, so finish will include the
						// dictionary.
						otherActionRadio.setChecked(true);
						// The picker gets actionDictionary through getDict. The change and commit
						// callbacks do nothing, so finish serializes whatever actionDictionary
						// then holds.
						new ActionPickerRunnable(activity, new DictOwner() {
							@Override
							public Dictionary getDict() {
								return actionDictionary;
							}

							@Override
							public void onDictChanged(Dictionary newDict) {
							}

							@Override
							public void onDictCommitted(Dictionary newDict) {
							}
						}, cd, 1).run();
					}
				};
				ui.callback = callback;
				ui.openCamera(CameraFactory.defaultCameraId());
			}
		});
	}

	/**
	 * Called whenever an item in your options menu is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item ends the screen through finish, so it returns the current choice just as
		// the OK button does.
		finish();
		return true;
	}
}
