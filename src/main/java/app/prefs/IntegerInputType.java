/*
 * Sets a preference's edit field to the plain number keyboard, with no decimal point or minus
 * sign.
 */
package app.prefs;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

public final class IntegerInputType implements EditTextPreference.OnBindEditTextListener {
    public final int inputType = InputType.TYPE_CLASS_NUMBER;

    public IntegerInputType() {
    }

    @Override
    public void onBindEditText(EditText editText) {
        editText.setInputType(this.inputType);
    }
}
