/*
 * Dialog button handler that saves the text field's current contents as the DisguisePage
 * preference and then runs Rolling's action at the stored index. The preference is written first,
 * so the action already sees the new value.
 */
package com.garbelio.webcam;

import android.content.DialogInterface;
import android.widget.EditText;

import com.garbelio.webcam.utils.Prefs;

public final class DisguiseNameClickListener implements DialogInterface.OnClickListener {

    public final EditText input;
    public final int index;
    public final Rolling rolling;

    public DisguiseNameClickListener(Rolling rolling, EditText input, int index) {
        this.rolling = rolling;
        this.input = input;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Prefs.PrefKey key = Prefs.PrefKey.DisguisePage;
        String value = this.input.getText().toString();
        Prefs.putString(key, value);
        this.rolling.handleAction(this.index);
    }

}
