package ui.prefs;

import android.preference.ListPreference;

import com.garbelio.uied.DialogPref;
import com.garbelio.uied.editors.ControlEditor;

/**
 * Applies a changed aspect choice to the control editor's parameters.
 */
public final class AspectChangeListener implements DialogPref.Callback<ListPreference, Integer> {

	public final ControlEditor editor;

	public AspectChangeListener(ControlEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onValueChanged(ListPreference pref, Integer value, String txt, boolean immediate) {
        // Only a confirmed change is stored and handed back to the control; the summary always
        // updates.
        if (!immediate) {
            editor.dict.putInt("aspect", value);
            editor.control.onDictChanged(editor.dict);
        }
        pref.setSummary(txt);
	}

}
