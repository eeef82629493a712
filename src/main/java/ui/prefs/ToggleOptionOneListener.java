/*
 * When clicked, shows a dialog over the editor's possibleValues. When an item is picked, its
 * position is stored in firstIndex and the editor refreshes its summaries.
 */
package ui.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;

import com.garbelio.uied.DialogPref;
import com.garbelio.uied.editors.ToggleControlEditor;

public final class ToggleOptionOneListener implements Preference.OnPreferenceClickListener {

    public final ToggleControlEditor editor;

    public final Context context;

    public ToggleOptionOneListener(ToggleControlEditor editor, Context context) {
        this.editor = editor;
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // The dialog is shown and the method returns at once, and firstIndex changes only later,
        // inside the click callback, so nothing has changed when onPreferenceClick returns.
        DialogPref.create(context, editor.possibleValues, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int value)
            {
                // The clicked position becomes the option, then updateSummaries rewrites the action with
                // it.
                editor.firstIndex = value;
                editor.updateSummaries();
            }
        }).show();

        // Returning true reports the click as handled.
        return true;
    }

}
