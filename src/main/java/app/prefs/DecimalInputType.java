/*
 * Sets a preference's edit field to a number keyboard that allows a decimal point but, lacking the
 * signed flag, no minus sign.
 */
package app.prefs;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

public final class DecimalInputType implements EditTextPreference.OnBindEditTextListener {
    public final int inputType;

    public DecimalInputType() {
        int i = InputType.TYPE_NUMBER_FLAG_DECIMAL;
        int i2 = InputType.TYPE_CLASS_NUMBER;
        this.inputType = i | i2;
    }

    @Override
    public void onBindEditText(EditText editText) {
        editText.setInputType(this.inputType);
    }
}
