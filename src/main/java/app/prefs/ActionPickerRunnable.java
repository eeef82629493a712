/*
 * Lets the user bind an action to a dictionary, writing the result under the "action" key and, for
 * some actions, under extra keys. run() fetches the Dictionary once from the DictOwner, and every
 * nested listener writes into that same instance. In mode 2 it opens the camera setting list at
 * once. Otherwise it lists the actions: rows that carry an action string are stored directly. The
 * two rows without one open a follow-up, either the camera setting chain (CameraSettingsRunnable,
 * CameraSettingClickListener, ActionClickListener) or a text prompt for a tasker identifier.
 */
package app.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.navigation.s_2;

import com.garbelio.webcam.pro.R;

import options.Choice;
import options.ChoiceDialog;
import app.dict.DictOwner;
import app.dict.Dictionary;

public final class ActionPickerRunnable implements Runnable {
    public final ChoiceDialog settings;
    public final int mode;
    public final DictOwner dictionary;
    public final Context context;

    public ActionPickerRunnable(Context app, DictOwner dictHost, ChoiceDialog settings, int mode) {
        this.context = app;
        this.dictionary = dictHost;
        this.settings = settings;
        this.mode = mode;
    }

    @Override
    public void run() {
        // kCh and vCh key the two columns of the list built below, which are read back by row in
        // the click handler.
        Choice kCh = s_2.d();
        Choice vCh = s_2.e();
        // The array alternates a label resource id and the action string to store. A null action
        // string marks a row that needs a follow-up dialog instead of a direct write.
        ChoiceDialog dialog = ChoiceDialog.create(context, new Object[]{R.string.do_nothing, "nop",
                R.string.camera_settings, null,
                R.string.record_video, "record_video",
                R.string.record_video_circular, "record_video_circular",
                R.string.record_stop, "record_video_stop",
                R.string.take_photo, "take_photo",
                R.string.take_photo_af, "take_photo_af",
                R.string.focus, "focus",
                R.string.toggle_led, "toggle_led",
                R.string.share_ip, "share_ip",
                R.string.tasker, null,
                R.string.toggle_preview, "toggle_preview",
                R.string.fade, "fade",
                R.string.background, "to_background",
                R.string.disguise, "disguise",
                R.string.stop, "stop",
                R.string.copy_ip_to_clipboard, "copyip",
                R.string.share_ip, "share_ip",
                R.string.overlay, "tog_overlay"}, new Choice[]{kCh, vCh});

        Dictionary dict = dictionary.getDict();
        // This runnable is built before the branch, so mode 2 and the camera settings row share
        // one runnable bound to the same dictionary.
        Runnable cameraRunnable = new CameraSettingsRunnable(this, dict);
        // mode 2 goes straight to the camera setting list
        if (mode == 2) {
            cameraRunnable.run();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.select_action)
                    .setCancelable(true)
                    .setItems(dialog.labelsFor(kCh), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            int k = (Integer) dialog.get(which, kCh);
                            String v = (String) dialog.get(which, vCh);
                            // Rows that carry an action string are written at once; only the two
                            // null rows reach the label checks below.
                            if (v != null) {
                                dict.put("action", v);
                            } else if (k == R.string.camera_settings) {
                                cameraRunnable.run();
                            } else if (k == R.string.tasker) {
                                EditText input2 = new EditText(context);
                                // The field is prefilled with the identifier saved before, or is
                                // empty when none was stored.
                                input2.setText(dict.getOrDefault("tasker_action", ""));
                                new AlertDialog.Builder(context).setView(input2)
                                        .setTitle(R.string.tasker_identifier)
                                        .setCancelable(true)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                // Both keys are written only on OK; cancelling
                                                // leaves the previous action and identifier as they
                                                // were.
                                                dict.put("action", "tasker");
                                                dict.put("tasker_action", input2.getText()
                                                        .toString());
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
            builder.show();
        }
    }
}
