/*
 * Sets the numeric input type on a preference's edit field when it is bound, so the keyboard
 * offers digits.
 */
package app.prefs.handlers;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

public final class NumericInputTypeSetter implements EditTextPreference.OnBindEditTextListener {
    @Override
    public final void onBindEditText(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
