/*
 * Deletes the confirmed row from the fragment's saved list and writes the shortened list to the
 * source's store. It then closes the load dialog and runs the load listener again, so the list
 * reappears without the removed entry.
 */
package app.prefs2;

import android.content.DialogInterface;

import options.ChoiceDialog;
import options.NativeArrays;

import org.json.JSONException;

public final class RemoveConfirmListener implements DialogInterface.OnClickListener {

    public final RemoveClickListener listener;
    public final int position;

    @Override
    public void onClick(DialogInterface di, int which) { // remove the position
        // Removing the row first means both the save and the reopened list reflect the deletion.
        listener.binder.loader.fragment.config.remove(position);
        ConfigLoadClickListener loader = listener.binder.loader;
        ConfigPreferenceFragment fragment = loader.fragment;
        // Uses the same store and template config that addConfigPreferences uses when saving.
        Prefs.Setting<String> session = loader.source.getStore();
        ChoiceDialog cfg = loader.source.getConfig();
        fragment.config = listener.binder.loader.fragment.config;
        try {
            // If serialising throws, the stored string stays as it was, although the row is
            // already gone from memory.
            session.set(NativeArrays.save(fragment.config, cfg));
        } catch (JSONException ex) {
            // ignore
        }
        listener.binder.loader.dialog.dismiss(); // because we'll
        // recreate

        // it later on,
        // immediatelly

        // trigger load action again - will use the changed config
        // instance
        listener.binder.loader.selfRef.onPreferenceClick(listener.binder
                .preference);
    }

    public RemoveConfirmListener(RemoveClickListener removeClickListener, int choice) {
        this.listener = removeClickListener;
        this.position = choice;
    }
}
