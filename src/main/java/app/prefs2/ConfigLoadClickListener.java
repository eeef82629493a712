/*
 * Shows the saved configurations in a dialog when the load preference is tapped.
 * RemovableItemBinder wires each row's title and remove button. The dialog and selfRef fields let
 * those row listeners close the dialog, or rebuild it after a removal.
 */
package app.prefs2;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garbelio.webcam.pro.R;

import options.Choice;
import options.TableChoice;

public final class ConfigLoadClickListener implements Preference.OnPreferenceClickListener {
	public final ConfigPreferenceFragment fragment;
	public AlertDialog dialog;
	/**
	 * Set on every click so RemoveConfirmListener can run this listener again and reopen the list
	 * after deleting a row.
	 */
	public ConfigLoadClickListener selfRef;

	public final Choice choice;
	public final ConfigPreferenceFragment.ConfigSource source;
	public final TableChoice entryKey;

	@SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		selfRef = this;
		ListView sversions = new ListView(fragment.context);

		final String[] from = new String[] { "title", "data" };
		final int[] to = new int[] { android.R.id.text1, R.id.remove_btn };
		// The name column is passed for both map keys, so the title text and the remove button are
		// bound to the same entry name.
		SimpleAdapter adapter = new SimpleAdapter(fragment.context,
				fragment.config.toMapList(new Choice[] { choice,
						choice }, from), R.layout.list_item_removable,
				from, to);
		adapter.setViewBinder(new RemovableItemBinder(
				ConfigLoadClickListener.this, preference));

		sversions.setAdapter(adapter);
		// Kept in a field so ApplyConfigClickListener and RemoveConfirmListener can dismiss it
		// later.
		dialog = new AlertDialog.Builder(fragment.context).setView(sversions).show();

		return false;
	}

	public ConfigLoadClickListener(ConfigPreferenceFragment configPreferenceFragment,
			Choice entryKey2, ConfigPreferenceFragment.ConfigSource source, TableChoice entryKey) {
		this.fragment = configPreferenceFragment;
		this.choice = entryKey2;
		this.source = source;
		this.entryKey = entryKey;
	}
}
