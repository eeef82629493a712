/*
 * When clicked, saves the editor's serialized layout under the CustomInterface preference key and
 * shows a saved toast.
 */
package ui.prefs;

import android.preference.Preference;

import com.garbelio.uied.UiEditor;
import com.garbelio.uied.editors.UiSettings;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CheatUtils;
import com.garbelio.webcam.utils.Prefs;

public final class SaveInterfaceListener implements Preference.OnPreferenceClickListener {

	public final UiSettings settings;

	public SaveInterfaceListener(UiSettings settings) {
		this.settings = settings;
	}

    @Override
    public boolean onPreferenceClick(Preference src)
    {
        UiEditor editor = settings.uiEditor;
        Prefs.setString(Prefs.PrefKey.CustomInterface, editor.serializeLayout());
        // The toast text comes from the settings screen's resources, while the layout comes from
        // its uiEditor.
        CheatUtils.showToast(settings.getString(R.string.saved));

        // Returning true reports the click as handled.
        return true;
    }

}
