/*
 * Opens a multi-choice dialog over featureLockMap. Before showing it, the shared enabledFlags
 * array is refilled from the current protect keys, so each row starts with its stored state.
 * ItemFlagListener saves each tick at once, and OK only closes the dialog.
 */
package app.prefs.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.garbelio.webcam.SettingsKeys;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;

public final class ItemFlagsDialogClick implements View.OnClickListener {
    /**
     * Row labels, in the same order as featureLockMap.
     */
    public final CharSequence[] items;
    public final Context context;
    /**
     * Must hold at least featureLockMap.size() entries, or the refill loop goes out of bounds.
     */
    public final boolean[] enabledFlags;

    @Override
    public final void onClick(View view) {
        // Refilling on every click keeps the dialog in step with the stored values.
        for (int i = 0; i < SettingsKeys.featureLockMap.size(); ++i) {
            BoolKey protectKey = (BoolKey) SettingsKeys.featureLockMap.getValue(i, SettingsKeys.protectKeyType);
            enabledFlags[i] = Prefs.getBool(protectKey);
        }

        // A null listener on OK makes it only close the dialog, because each tick has already been
        // saved.
        new AlertDialog.Builder(context)
                .setPositiveButton(R.string.ok, null)
                .setMultiChoiceItems(items, enabledFlags, new ItemFlagListener())
                .show();
    }

    public ItemFlagsDialogClick(boolean[] enabledFlags, Context context, CharSequence[] items) {
        this.enabledFlags = enabledFlags;
        this.context = context;
        this.items = items;
    }
}
