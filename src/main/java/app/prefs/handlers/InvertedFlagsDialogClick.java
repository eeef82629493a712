/*
 * Opens a multi-choice dialog over featureLockMap. Before showing it, the shared invertedFlags
 * array is refilled from the current disable keys, negated, so each row starts ticked when its
 * feature is not disabled. Ticks are saved at once by InvertedFlagListener, and OK only closes the
 * dialog.
 */
package app.prefs.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.garbelio.webcam.SettingsKeys;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;

public final class InvertedFlagsDialogClick implements View.OnClickListener {
    /**
     * Row labels, in the same order as featureLockMap.
     */
    public final CharSequence[] items;
    public final Context context;
    /**
     * Must hold at least featureLockMap.size() entries, or the refill loop goes out of bounds.
     */
    public final boolean[] invertedFlags;

    @Override
    public final void onClick(View view) {
        // The array is refilled on every click, so reopening the dialog reflects changes made
        // elsewhere.
        for (int i = 0; i < SettingsKeys.featureLockMap.size(); ++i) {
            BoolKey disableKey = (BoolKey) SettingsKeys.featureLockMap.getValue(i, SettingsKeys.disableKeyType);
            invertedFlags[i] = !Prefs.getBool(disableKey);
        }

        // A null listener on OK makes it only close the dialog, because each tick has already been
        // saved.
        new AlertDialog.Builder(context)
                .setPositiveButton(R.string.ok, null)
                .setMultiChoiceItems(items, invertedFlags, new InvertedFlagListener())
                .show();
    }

    public InvertedFlagsDialogClick(boolean[] invertedFlags, Context context, CharSequence[] items) {
        this.invertedFlags = invertedFlags;
        this.context = context;
        this.items = items;
    }
}
