package handlers;

import android.widget.EditText;

import androidx.preference.EditTextPreference;

/**
 * The overlay is drawn on one row, so the format is typed on one line.
 */
public final class TextFormatValidator implements EditTextPreference.OnBindEditTextListener {
    @Override
    public final void onBindEditText(EditText editText) {
        editText.setSingleLine(true);
    }
}
