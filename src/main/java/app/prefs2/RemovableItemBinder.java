/*
 * Binds each row of the saved-configuration list. The remove button gets a RemoveClickListener and
 * the title text gets an ApplyConfigClickListener, both carrying the row's value, which is the
 * entry name.
 */
package app.prefs2;

import android.preference.Preference;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garbelio.webcam.pro.R;

public final class RemovableItemBinder implements SimpleAdapter.ViewBinder {

	public final ConfigLoadClickListener loader;
	public final Preference preference;

	@Override
	public boolean setViewValue(View view, final Object value,
			String textRepresentation) {
		if (view.getId() == R.id.remove_btn) {
			((ImageButton) view.findViewById(R.id.remove_btn))
					.setOnClickListener(new RemoveClickListener(
							RemovableItemBinder.this, value));
			// True stops SimpleAdapter from binding the button itself.
			return true;
		} else if (view.getId() == android.R.id.text1) {
			((TextView) view.findViewById(android.R.id.text1))
					.setOnClickListener(new ApplyConfigClickListener(
							RemovableItemBinder.this, value));

		}

		// False for the title lets SimpleAdapter still set its text from the same value.
		return false;
	}

	public RemovableItemBinder(ConfigLoadClickListener configLoadClickListener, Preference preference) {
		this.loader = configLoadClickListener;
		this.preference = preference;
	}
}
