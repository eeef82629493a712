/*
 * Asks for confirmation before deleting a saved configuration. The row index is found by name when
 * the button is tapped and passed to RemoveConfirmListener, which deletes the row on Yes; No only
 * closes the prompt.
 */
package app.prefs2;

import android.app.AlertDialog;
import android.view.View;

import com.garbelio.webcam.pro.R;

public final class RemoveClickListener implements View.OnClickListener {

	public final Object value;
	public final RemovableItemBinder binder;

	@Override
	public void onClick(View v) {
		final int toremove = binder.loader.fragment.config
				.indexOf((String) value, binder.loader.choice);

		new AlertDialog.Builder(binder.loader.fragment.context)
				.setMessage(
						String.format(binder.loader.fragment.getString(R.string.confirm_config_removal_fmt1),
								value.toString()))
				.setPositiveButton(R.string.yes,
						new RemoveConfirmListener(RemoveClickListener.this, toremove))
				.setNegativeButton(R.string.no, null).show();
	}

	public RemoveClickListener(RemovableItemBinder removableItemBinder, Object value) {
		this.binder = removableItemBinder;
		this.value = value;
	}
}
