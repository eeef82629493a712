/*
 * OK-button handler of the quality dialog. It stores the seek bar position (0 to 99) as the
 * quality and shows it plus one in the summary, so position 49 displays "50". The summary is read
 * back from Prefs after storing.
 */
package com.garbelio.webcam.configpages;

import android.content.DialogInterface;
import android.widget.SeekBar;

import com.garbelio.webcam.utils.AlertDialogPreference;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.IntPref;

final class QualityDialogListener implements DialogInterface.OnClickListener {
	private final SeekBar seek;
	private final AlertDialogPreference pref;

	QualityDialogListener(SeekBar seek, AlertDialogPreference pref) {
		super();
		this.seek = seek;
		this.pref = pref;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int newValue = seek.getProgress();
		Prefs.setIntPref(IntPref.Quality, newValue);
		pref.setSummary(String.valueOf(Prefs.getIntPref(IntPref.Quality) + 1));
	}
}
