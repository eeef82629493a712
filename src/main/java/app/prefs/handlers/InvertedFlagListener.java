/*
 * Handles a tick in the multi-choice dialog by storing the opposite of the tick in that row's
 * disable key. A ticked row means the feature is not disabled.
 */
package app.prefs.handlers;

import android.content.DialogInterface;

import com.garbelio.webcam.SettingsKeys;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;

public final class InvertedFlagListener implements DialogInterface.OnMultiChoiceClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int index, boolean isChecked) {
        // Negative indexes are skipped. Row i maps to entry i of featureLockMap, using
        // disableKeyType.
        if (index >= 0) {
            BoolKey disableKey = (BoolKey) SettingsKeys.featureLockMap.getValue(index, SettingsKeys.disableKeyType);
            Prefs.setBool(disableKey, !isChecked);
        }
    }
}
