/*
 * Configuration screen for an automation plugin event: four radio buttons pick which event is
 * reported, with a free text name for the custom event. A table links each radio id to its label
 * resource and event mode. onCreate checks the radio that matches the mode in the incoming bundle,
 * and finish writes the chosen mode, label text and custom name back as the activity result. The
 * OK button and the menu both go through finish, so either one sets the result before the screen
 * closes.
 */
package com.garbelio.webcam.configpages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CheatUtils;

import options.Choice;
import options.ChoiceDialog;

public class MotionEditTasker extends Activity {

    public ChoiceDialog table;
    /**
     * Column keys for the table: radio button id, label string resource and event mode.
     */
    public static final Choice<Integer> radioIdKey = new Choice<Integer>(Integer.class);
    public static final Choice<Integer> labelResKey = new Choice<Integer>(Integer.class);
    public static final Choice<Integer> modeKey = new Choice<Integer>(Integer.class);
    public EditText eventNameField;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Read as three values per row, giving four rows; the custom row has no label resource
        // because its text is built from the typed name instead.
        Object[] initializer = {R.id.rbActivated, R.string.camera_active_idle, 0,
                                R.id.rbMotionDetected, R.string.modet_radio, 2,
                                R.id.rbSoundDetected, R.string.adet_radio, 4,
                                R.id.rbCustom, null, 3};
        super.onCreate(savedInstanceState);
        this.table = ChoiceDialog.create(this, initializer, new Choice[]{radioIdKey, labelResKey, modeKey});
        CheatUtils.setActionBarTitleRes(this, R.string.motion_detected);
        setContentView(R.layout.tasker_config);
        Button button = (Button) findViewById(R.id.ok_btn);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        final Intent intent = getIntent();
        // Absent on a first setup, in which case no radio is preselected.
        Bundle config = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

        eventNameField = (EditText)findViewById(R.id.eventName);
        if(config != null){
            //  Initial config
            int mode = config.getInt("tasker_event_mode", -1);
            int pos = table.indexOf(mode, modeKey);
            if(pos >= 0){
                //  Check proper radio button
                RadioButton radioEvent = (RadioButton)findViewById((Integer)table.get(pos, radioIdKey));
                radioEvent.setChecked(true);
                if(mode == 3){
                    String text = config.getString("tasker_custom_event_id");
                    if(text == null)
                        text = "";
                    eventNameField.setText(text);
                }
            }
        }
    }

    @Override
    public final void finish() {
        tagsearch:
        {
            // The first checked radio in table order decides the result.
            for(int i = 0; i < table.size(); i++){
                RadioButton radio = (RadioButton)findViewById((Integer)table.get(i, radioIdKey));
                if(radio.isChecked()){
                    //  Feed return intent
                    Intent result = new Intent();
                    Bundle bundle = new Bundle();
                    int mode = (Integer)table.get(i, modeKey);
                    bundle.putInt("tasker_event_mode", mode);
                    if(mode == 3){
                        // The custom event's summary joins the event_is text, a space and the
                        // typed name.
                        result.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", getString(R.string.event_is) + ' ' + eventNameField.getText());
                        bundle.putString("tasker_custom_event_id", eventNameField.getText().toString());
                    }
                    else result.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", getString((Integer)table.get(i, labelResKey)));
                    result.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
                    setResult(Activity.RESULT_OK, result);
                    // Breaking out of the labelled block skips the cancel result below.
                    break tagsearch;
                }
            }
            //  If nothing found, just try to quit nicely
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
