/*
 * On OK in the step prompt, binds the setting to an increment action in the shared dictionary.
 */
package app.prefs;

import android.content.DialogInterface;
import android.widget.EditText;

public final class IncrementClickListener implements DialogInterface.OnClickListener {
    public final ActionClickListener actionListener;
    public final EditText input;

    public IncrementClickListener(ActionClickListener actionListener, EditText input) {
        this.actionListener = actionListener;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        actionListener.clickListener.runnable.dictionary.put("action", "camera_action");
        actionListener.clickListener.runnable.dictionary.put("camera_action",
                "inc");
        actionListener.clickListener.runnable.dictionary.put("cam_setting", actionListener.settingKey);
        // The step is stored as the typed text, unparsed, so it may be empty or a lone minus sign.
        actionListener.clickListener.runnable.dictionary.put("increment", this.input.getText().toString());
    }
}
