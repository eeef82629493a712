/*
 * Applies a saved configuration when its row title is tapped. It finds the row by its name in the
 * fragment's saved list, hands the source a copy of that row's stored entry, then closes the
 * picker dialog.
 */
package app.prefs2;

import android.view.View;

import options.ChoiceDialog;

public final class ApplyConfigClickListener implements View.OnClickListener {

	public final Object value;
	public final RemovableItemBinder binder;

	@Override
	public void onClick(View v) {
		int pos = binder.loader.fragment.config.indexOf(
				(String) value, binder.loader.choice);
		binder.loader.source.setConfig(((ChoiceDialog) binder.loader.fragment.config.get(
				pos, binder.loader.entryKey)).copy());

		binder.loader.dialog.dismiss();
	}

	public ApplyConfigClickListener(RemovableItemBinder removableItemBinder, Object value) {
		this.binder = removableItemBinder;
		this.value = value;
	}
}
