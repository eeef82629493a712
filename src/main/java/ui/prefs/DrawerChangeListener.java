/*
 * Writes a new drawer value into the editor's dict only when the change is not immediate.
 */
package ui.prefs;

import android.preference.ListPreference;

import com.garbelio.uied.DialogPref;
import com.garbelio.uied.editors.ControlEditor;

public final class DrawerChangeListener implements DialogPref.Callback<ListPreference, String> {

	public final ControlEditor editor;

	public DrawerChangeListener(ControlEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onValueChanged(ListPreference pref, String value, String txt, boolean immediate) {
		if (!immediate)
			editor.dict.put("drawer", value);
		// The summary is set in both cases, so it always shows the chosen text.
		pref.setSummary(txt);
	}

}
