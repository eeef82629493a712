package actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.EditText;

import com.garbelio.uied.editors.ControlEditor;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CameraSettings;

import app.dict.DictOwner;
import app.dict.Dictionary;
import options.ChoiceDialog;

/**
 * Asks for a control's caption. The camera setting button adds a %(camera,name) tag, which the
 * running interface shows as that setting's current value.
 */
public final class SelectCaptionListener implements Preference.OnPreferenceClickListener {
    public final Context context;
    public final ControlEditor editor;
    public final Dictionary dict;
    public final DictOwner control;
    public final ChoiceDialog cameraSettings;

    public SelectCaptionListener(Context context, ControlEditor editor, Dictionary dict, DictOwner control,
            ChoiceDialog cameraSettings) {
        this.context = context;
        this.editor = editor;
        this.dict = dict;
        this.control = control;
        this.cameraSettings = cameraSettings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final EditText input = new EditText(context);
        input.setText(dict.getString("caption", ""));
        new AlertDialog.Builder(context).setTitle(R.string.select_caption).setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dict.put("caption", input.getText().toString());
                        control.onDictChanged(dict);
                    }
                })
                .setNeutralButton(R.string.camera_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        final String[] names = cameraSettings.getLabels(CameraSettings.LABEL_KEY);
                        new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d2, int at) {
                                dict.put("caption", input.getText() + "%(camera," + names[at] + ")");
                                control.onDictChanged(dict);
                            }
                        }).show();
                    }
                }).show();
        return true;
    }
}
