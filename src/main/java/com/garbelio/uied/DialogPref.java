package com.garbelio.uied;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.garbelio.webcam.utils.CameraSettings;

import options.ChoiceDialog;

/**
 * Activity showing a preference screen built in code, for the editor's dialogs. A list preference
 * reports its value through a Callback: once when made (immediate, to show the current label) and
 * on each change.
 */
public class DialogPref extends PreferenceActivity {

    public interface Callback<P, T> {
        void onValueChanged(P pref, T value, String txt, boolean immediate);
    }

    /** A list of the labels of a camera setting's options. */
    public static AlertDialog createChoiceDialog(Context context, ChoiceDialog options,
            DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setItems(options.getLabels(CameraSettings.OPTION_LABELS_KEY), listener).create();
    }

    public static AlertDialog create(Context context, ChoiceDialog options, DialogInterface.OnClickListener listener) {
        return createChoiceDialog(context, options, listener);
    }

    public <T> ListPreference createListPreference(int title, final Object current, final T[] values,
            final String[] labels, final Callback<ListPreference, T> callback) {
        final ListPreference pref = new ListPreference(this);
        String[] keys = new String[values.length];
        for (int i = 0; i < values.length; i++)
            keys[i] = String.valueOf(values[i]);
        pref.setTitle(title);
        pref.setDialogTitle(title);
        pref.setEntries(labels);
        pref.setEntryValues(keys);
        pref.setPersistent(false);
        int at = pref.findIndexOfValue(String.valueOf(current));
        if (at >= 0) {
            pref.setValueIndex(at);
            callback.onValueChanged(pref, values[at], labels[at], true);
        }
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int i = pref.findIndexOfValue((String) newValue);
                callback.onValueChanged(pref, values[i], labels[i], false);
                return true;
            }
        });
        return pref;
    }

    /** A screen entry that only reacts to a click; summary -1 gives none. */
    public PreferenceScreen createActionPreference(int title, int summary,
            Preference.OnPreferenceClickListener listener) {
        PreferenceScreen pref = getPreferenceManager().createPreferenceScreen(this);
        pref.setTitle(title);
        if (summary != -1)
            pref.setSummary(summary);
        pref.setOnPreferenceClickListener(listener);
        return pref;
    }
}
