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
        // Only a confirmed change is stored and pushed to the aspect editor; the summary always
        // updates.
        if (!immediate) {
            editor.params.putInteger("aspect", value);
            editor.aspectEditor.update(editor.params);
        }
        pref.setSummary(txt);
	}

}
