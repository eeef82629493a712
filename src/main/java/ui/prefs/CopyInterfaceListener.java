/*
 * When clicked, wraps the editor's serialized layout in an ipwcheat sets(CustomInterface(...))
 * string, puts it on the clipboard and shows a confirmation toast.
 */
package ui.prefs;

import android.preference.Preference;
import android.text.ClipboardManager;

import com.garbelio.uied.UiEditor;
import com.garbelio.uied.editors.UiSettings;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CheatUtils;

public final class CopyInterfaceListener implements Preference.OnPreferenceClickListener {

	public final UiSettings settings;

	public CopyInterfaceListener(UiSettings settings) {
		this.settings = settings;
	}

    @Override
    public boolean onPreferenceClick(Preference src)
    {
        UiEditor ue = settings.uiEditor;
        // The layout text is inserted verbatim between the two opening and two closing
        // parentheses.
        String cheat = "ipwcheat:sets(CustomInterface(" + ue.serializeLayout() + "))";
        ((ClipboardManager) ue.getSystemService("clipboard")).setText(cheat);
        CheatUtils.showToast(ue.getString(R.string.saved_ui_to_clipboard));

        // Returning true reports the click as handled.
        return true;
    }

}
