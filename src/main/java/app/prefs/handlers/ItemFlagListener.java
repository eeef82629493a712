/*
 * Stores each tick in the multi-choice dialog directly under the row's protect key from
 * featureLockMap.
 */
package app.prefs.handlers;

import android.content.DialogInterface;

import com.garbelio.webcam.SettingsKeys;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;

public final class ItemFlagListener implements DialogInterface.OnMultiChoiceClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int index, boolean isChecked) {
        // Negative indexes are skipped. Row i maps to entry i of featureLockMap, using
        // protectKeyType.
        if (index >= 0)
            Prefs.setBool((BoolKey) SettingsKeys.featureLockMap.getValue(index, SettingsKeys.protectKeyType), isChecked);
    }
}
