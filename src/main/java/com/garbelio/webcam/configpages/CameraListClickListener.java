/*
 * Opens the video resolution picker for the entry built in CameraConfiguration. Each click builds
 * a two-line list from the rows of rawChoiceDialog: the resolution label on top and, for rows
 * flagged unsupported, the hot-switch warning below. Choosing a row dismisses the dialog, stores
 * that row's size as the video frame size and runs refreshVideoRes to update the summary.
 */
package com.garbelio.webcam.configpages;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.preference.Preference;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.FrameKind;
import com.garbelio.webcam.utils.Size2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import options.Choice;
import options.ChoiceDialog;

final class CameraListClickListener implements Preference.OnPreferenceClickListener {
	final ChoiceDialog rawChoiceDialog;
	private final Choice<String> stringChoice;
	private final Choice<Boolean> boolChoice;
	private final String ffcHotswitchNotAvailableMessage;
	private final Context context;
	final Choice<Size2> sizeChoice;
	final Runnable refreshVideoRes;
	/**
	 * Assigned when the dialog is shown; the item listener can only fire after that, so it finds
	 * the field set.
	 */
	AlertDialog dialog;

	CameraListClickListener(ChoiceDialog rawChoiceDialog,
			Choice<String> stringChoice, Choice<Boolean> boolChoice,
			String ffcHotswitchNotAvailableMessage, Context context,
			Choice<Size2> sizeChoice, Runnable refreshVideoRes) {
		super();
		this.rawChoiceDialog = rawChoiceDialog;
		this.stringChoice = stringChoice;
		this.boolChoice = boolChoice;
		this.ffcHotswitchNotAvailableMessage = ffcHotswitchNotAvailableMessage;
		this.context = context;
		this.sizeChoice = sizeChoice;
		this.refreshVideoRes = refreshVideoRes;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
			
		List<Map<String, ?>> entries = new ArrayList<Map<String, ?>>();
		
		for (int i = 0; i < rawChoiceDialog.size(); i++) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("title", rawChoiceDialog.get(i, stringChoice));
			// A null subtitle leaves the second line of that row empty, which is the case for
			// sizes the secondary camera also supports.
			data.put("sub", rawChoiceDialog.get(i, boolChoice)? null : 
				ffcHotswitchNotAvailableMessage);
			entries.add(data);
		}
		ListView view = new ListView(context);
		view.setAdapter(new SimpleAdapter(context, entries,
				android.R.layout.simple_list_item_2, 
				new String[] { "title", "sub"},					 
				new int[] {
					android.R.id.text1,
					android.R.id.text2,
				}));
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				dialog.dismiss();
				
				// The list position equals the row index because the entries were added in row
				// order.
				Size2 size = rawChoiceDialog.get(position, sizeChoice);
				Prefs.setFrameSize(FrameKind.Video, size.width, size.height);

				refreshVideoRes.run();
			}
		});
		dialog = new AlertDialog.Builder(context)
		.setView(view).show();
		
		return true;
	}
}
