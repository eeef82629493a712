/*
 * Base for settings pages that build their preferences in code rather than from XML. The
 * framework's onCreatePreferences call runs down a chain of three overridable hooks, so a subclass
 * overrides whichever one it uses. The factory methods give each preference a generated key and
 * turn off the preference's own storage. Each also wires a change listener that either writes to
 * Prefs itself or hands the new value to a caller callback. The edit text and list factories also
 * call their callback once at creation with init true, so a page can set summaries from current
 * values before any change.
 */
package app.prefs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.garbelio.webcam.App;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class BasePrefsFragment extends PreferenceFragmentCompat {

    /**
     * Counts the preferences made by this fragment instance; initPreference turns the count into
     * the keys "1", "2" and so on.
     */
    public int keyCounter = 0;

    /**
     * Change callback shared by the edit text, list and plain checkbox factories. index is the
     * chosen list position or -1, newName is its label or "", and init is true only for the call
     * made while the preference is built.
     */
    public interface ValueChangeCallback<P extends Preference, T> {
        void onValueChanged(P newV, T value, int index, String newName, boolean init);
    }

    /**
     * Callback for checkboxes backed by Prefs; status is the checkbox state as displayed, before
     * any reversal.
     */
    public interface CheckedCallback {
        void onChecked(EmptyMarker value, boolean status);
    }

    /**
     * Marker type with no members; CheckBoxPrefListener passes a fresh anonymous instance of it.
     */
    public interface EmptyMarker {
    }

    /** Pages build their screen in code, each in one of the three hooks below (their names vary). */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        createPreferences();
    }

    public void createPreferences() {
        buildScreen();
    }

    public void buildScreen() {
        buildPreferences();
    }

    /**
     * Empty, so a page that overrides none of the hooks builds no preferences.
     */
    public void buildPreferences() {
    }

    /** The names some pages (Permissions, Push, Recorder, Camera, CloudStreaming) use for members below. */
    public final PreferenceScreen createActionPreference(int titleId, int summaryId,
            Preference.OnPreferenceClickListener clickListener) {
        return createPreferenceScreen(titleId, summaryId, clickListener);
    }

    public final void setScreen(PreferenceScreen screen) {
        setPreferenceScreen(screen);
    }

    public final Context getPageContext() {
        return getPrefContext();
    }

    public final PreferenceScreen createPreferenceScreen(int titleId, int summaryId,
            Preference.OnPreferenceClickListener clickListener) {
        Context context = getPrefContext();
        // Used as a tappable row whose behaviour comes wholly from clickListener.
        PreferenceScreen prefScreen = getPreferenceManager().createPreferenceScreen(context);
        prefScreen.setTitle(titleId);
        // A summaryId of -1 means no summary; any other id is applied.
        if (summaryId != -1) {
            prefScreen.setSummary(summaryId);
        }
        prefScreen.setOnPreferenceClickListener(clickListener);
        return prefScreen;
    }

    public final EditTextPreference createEditTextPreference(
            int labelId, int summaryId, Prefs.IntPref key,
            ValueChangeCallback listener) {
        Context context = getPrefContext();
        EditTextPreference editText = new EditTextPreference(context, null);
        initPreference(editText);
        // Limits the dialog's field to digits; IntValidator then rejects anything that still fails
        // to parse.
        editText.setOnBindEditTextListener(new IntegerInputType());
        editText.setText(String.valueOf(Prefs.getInt(key)));
        editText.setTitle(labelId);
        editText.setDialogTitle(labelId);
        editText.setDialogMessage(summaryId);
        // The preference does not persist the text, so listener must store the parsed int.
        editText.setOnPreferenceChangeListener(new IntValidator(listener));
        // Called once now, with init true and the current stored int, before the preference is on
        // screen; listener must not be null.
        listener.onValueChanged(editText, Prefs.getInt(key), -1, "", true);
        return editText;
    }

    public final CheckBoxPreference createCheckBoxPreferenceSimple(
            Prefs.BoolKey key, boolean reverse, int labelId, int summaryId) {
        return createCheckBoxPreference(key, reverse, labelId, summaryId, null);
    }

    public final CheckBoxPreference createCheckBoxPreference(
            Prefs.BoolKey key, boolean reverse, int labelId, int summaryId, CheckedCallback listener) {
        Context context = getPrefContext();
        CheckBoxPreference checkbox = new CheckBoxPreference(context, null);
        initPreference(checkbox);
        boolean defaultValue = Prefs.getBool(key);
        // With reverse the box shows the opposite of the stored flag; for example, a stored true
        // appears unchecked.
        if (reverse) {
            defaultValue = defaultValue == false;
        }
        checkbox.setChecked(defaultValue);
        // The listener writes the flag back through Prefs, undoing the reversal, and calls the
        // CheckedCallback only when the stored value actually changes.
        CheckBoxPrefListener valueListener = new CheckBoxPrefListener(reverse, key, listener, checkbox, reverse);
        checkbox.setOnPreferenceChangeListener(valueListener);

        checkbox.setTitle(labelId);
        if (summaryId != -1) {
            checkbox.setSummary(summaryId);
        }
        return checkbox;
    }

    /**
     * The key string becomes the title and labelId the summary. Nothing is read from or written to
     * Prefs: value sets the initial state, and the callback, which is not called at creation, must
     * store any change.
     */
    public final CheckBoxPreference createCheckBoxWithSummary(String key, int labelId,
            ValueChangeCallback<CheckBoxPreference, Boolean> listener, boolean value) {
        Context context = getPrefContext();
        CheckBoxPreference checkbox = new CheckBoxPreference(context, null);
        initPreference(checkbox);
        checkbox.setChecked(value);
        checkbox.setOnPreferenceChangeListener(new CheckBoxChangeListener(listener, checkbox));
        checkbox.setTitle(key);
        if (labelId != -1) {
            checkbox.setSummary(labelId);
        }
        return checkbox;
    }

    /**
     * Builds a list of string ids whose display names come from the string array mappingId, each
     * item written as id|name; for example, "auto|Automatic" maps auto to Automatic. Every item
     * must contain a |.
     */
    public final ListPreference createListPreference(int titleId, Prefs.PrefKey key,
            List<String> possibleValues, int mappingId) {
        Resources res = getResources();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> ids = new ArrayList<String>();
        HashMap<String, String> mapping = new HashMap<String, String>();
        for (String item : res.getStringArray(mappingId)) {
            String p[] = item.split("\\|");
            mapping.put(p[0], p[1]);
        }
        // Entry 0 is the default entry with an empty id, so a stored "" selects it.
        ids.add("");
        names.add(getString(R.string.default_mode_setting)); // defval
        for (String id : possibleValues) {
            // Duplicate ids are skipped, including an empty id, which would clash with the default
            // entry.
            if (ids.contains(id)) {
                continue;
            }
            String name = mapping.get(id);
            if (name != null) {
                names.add(name);
            } else {
                // An id with no mapping is shown as its own text.
                names.add(id);
            }
            ids.add(id);
        }
        // When the stored string is not among ids, the list falls back to the default entry at
        // index 0.
        return createListPreferenceWithValues(titleId, -1, Prefs.getString(key), -1, ids, names, new ListPrefSetter(key));
    }

    public final <T> ListPreference createListPreferenceFromArrays(int titleId, int summaryId,
            T value, int index, T[] possibleValues, String names[], ValueChangeCallback<ListPreference, T> callback) {
        // A null array becomes a null list, which the next method treats as index values.
        List<T> values = possibleValues == null ? null : Arrays.asList(possibleValues);
        List<String> labels = names == null ? null : Arrays.asList(names);
        return createListPreferenceWithValues(titleId, summaryId, value, index, values, labels, callback);
    }

    public final <T> ListPreference createListPreferenceWithValues(int titleId, int summaryId,
            T value, int index, List<T> possibleValues, List<String> names,
            ValueChangeCallback<ListPreference, T> callback) {
        // When possibleValues is null, the values are the positions 0..n-1 as Integers, so T must
        // be Integer in that case.
        if (possibleValues == null) {
            // Index values
            possibleValues = new ArrayList<T>();
            for (int i = 0; i < names.size(); i++) {
                possibleValues.add((T) Integer.valueOf(i));
            }
        }
        // Lengths that differ return null and build no preference, so callers must handle null.
        if (possibleValues.size() != names.size()) {
            return null;
        }
        int defIndex = -1;
        T defValue;
        if (value != null) {
            defValue = value;
            defIndex = possibleValues.indexOf(value);
            // A value that is not in the list is replaced by the first entry; for example, value 7
            // against [1, 2, 3] selects 1 at index 0.
            if (defIndex == -1) {
                defIndex = 0;
                defValue = possibleValues.get(0);
            }
        } else {
            // When value is null, index must be a valid position in possibleValues.
            defIndex = index;
            defValue = possibleValues.get(defIndex);
        }
        Context context = getPrefContext();
        ListPreference prefs = new ListPreference(context, null);
        initPreference(prefs);

        // The entry values are the positions as strings ("0", "1", ...), so ListChangeListener can
        // map the picked string back to a row in possibleValues and names.
        ArrayList<String> indexValues = new ArrayList<String>();
        for (int i = 0; i < possibleValues.size(); i++) {
            indexValues.add(Integer.toString(i));
        }
        prefs.setEntries(names.toArray(new CharSequence[names.size()]));
        prefs.setEntryValues(indexValues.toArray(new CharSequence[indexValues.size()]));
        prefs.setDialogTitle(titleId);
        prefs.setTitle(titleId);
        if (summaryId > 0) {
            prefs.setSummary(summaryId);
        }
        prefs.setValueIndex(defIndex);
        Preference.OnPreferenceChangeListener listener = new ListChangeListener(names, callback, prefs, possibleValues);
        prefs.setOnPreferenceChangeListener(listener);
        // Example: names [Low, High], no values, value null and index 1 give possibleValues [0, 1]
        // and a first call of callback(prefs, 1, 1, "High", true).
        callback.onValueChanged(prefs, defValue, defIndex, names.get(defIndex), true);
        return prefs;
    }

    /**
     * Falls back to the application context when the fragment has no activity, so the factories
     * can still build preferences.
     */
    public final Context getPrefContext() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return activity;
        } else {
            return App.context;
        }
    }

    public final void initPreference(Preference prefs) {
        keyCounter++;
        // generated unique key; values are kept in Prefs, not stored by the preference itself
        prefs.setKey(Integer.toString(keyCounter));
        prefs.setPersistent(false);
    }
}
