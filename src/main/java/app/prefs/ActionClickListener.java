/*
 * Handles how a chosen camera setting is to be changed, after the user has picked one. The tapped
 * row maps to one of three modes. Set shows a value list, and SetActionClickListener writes the
 * pick. Toggle opens ToggleControlEditor with the values and dictionary host encoded into the
 * intent. Increase/decrease asks for a signed step, which IncrementClickListener writes. Every
 * write goes to the Dictionary held by the CameraSettingsRunnable reached through clickListener,
 * and cancelling a dialog writes nothing.
 */
package app.prefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.garbelio.uied.DialogPref;
import com.garbelio.uied.editors.ToggleControlEditor;
import com.garbelio.webcam.pro.R;

import options.Choice;
import options.ChoiceDialog;
import app.dict.ParcelUtils;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final CameraSettingClickListener clickListener;
    public final ChoiceDialog actionDialog;
    public final Choice choice;
    public final ChoiceDialog valueDialog;
    public final String settingKey;

    public ActionClickListener(CameraSettingClickListener clickListener, ChoiceDialog actionDialog,
            Choice choice, ChoiceDialog valueDialog, String settingKey) {
        this.clickListener = clickListener;
        this.actionDialog = actionDialog;
        this.choice = choice;
        this.valueDialog = valueDialog;
        this.settingKey = settingKey;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        // w is the tapped row; reading it under choice gives the label resource id that the
        // branches below compare against.
        int action = (Integer) actionDialog.get(w, choice);
        if (action == R.string.action_set) {
            DialogPref.createChoiceDialog(clickListener.runnable.picker.context, valueDialog,
                         new SetActionClickListener(this)).show();
        } else if (action == R.string.action_toggle) {
            // This path writes nothing to the dictionary; the started activity gets the value
            // list, the encoded dictionary host and the setting key as extras.
            Intent intent2 = new Intent()
                    .setAction("android.intent.action.MAIN")
                    .setClass(clickListener.runnable.picker.context, ToggleControlEditor.class)
                    .putExtra("possible_values", ParcelUtils.encode(valueDialog))
                    .putExtra("dict_host", ParcelUtils.encode(clickListener.runnable.picker.dictionary))
                    .putExtra("camera_setting", settingKey);
            clickListener.runnable.picker.context.startActivity(intent2);
        } else if (action == R.string.action_increase_decrease) {
            EditText input2 = new EditText(clickListener.runnable.picker.context);
            // The field is signed so that a negative step, such as -5, can be typed for
            // decreasing.
            input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            // The field is prefilled with the step saved last time, or 1 when the dictionary holds
            // no increment.
            input2.setText(Integer.toString(clickListener.runnable.dictionary.getInt("increment", 1)));
            AlertDialog.Builder builder3 = new AlertDialog.Builder(clickListener.runnable.picker.context)
                    .setView(input2)
                    .setTitle(R.string.enter_increment_decrement)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new IncrementClickListener(this, input2));
            builder3.show();
        }
    }
}
