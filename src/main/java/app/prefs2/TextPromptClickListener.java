/*
 * Opens a text entry dialog for one preference field, prefilled from the holder. On OK, any
 * validator checks the typed text. Accepted text is written to the holder and the screen summary
 * is refreshed; rejected text calls onRejected and leaves the holder unchanged.
 */
package app.prefs2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.widget.EditText;

import com.garbelio.webcam.pro.R;

public final class TextPromptClickListener implements Preference.OnPreferenceClickListener {
	public final Context context;
	public final int inputType;
	public final Prefs.Value holder;
	public final int titleRes;
	public final int messageRes;
	public final ConfigPreferenceFragment.InputValidator validator;
	public final PreferenceScreen screen;
	public final ConfigPreferenceFragment.ValueFormatter formatter;

	public TextPromptClickListener(Context context, int inputType, Prefs.Value holder, int titleRes, int messageRes, ConfigPreferenceFragment.InputValidator validator, PreferenceScreen screen, ConfigPreferenceFragment.ValueFormatter formatter) {
		this.context = context;
		this.inputType = inputType;
		this.holder = holder;
		this.titleRes = titleRes;
		this.messageRes = messageRes;
		this.validator = validator;
		this.screen = screen;
		this.formatter = formatter;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		final EditText f = new EditText(context);
		f.setInputType(inputType);
		f.setText((CharSequence) holder.get());
		AlertDialog.Builder ab = new AlertDialog.Builder(context).setTitle(titleRes)
				.setMessage(messageRes).setView(f)
				.setNegativeButton(R.string.cancel, new CancelClickListener());
		// The OK handler reads the EditText f created in this call, so each click works on its own
		// field.
		ab.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						final String s = f.getText().toString();
						// With no validator, every input is accepted; with one, rejected text
						// reaches onRejected instead of the holder.
						if (validator == null || validator.validate(s)) {
							// The summary is then recomputed with the same password test as
							// createFieldScreen, so type 0x81 shows only no_password or
							// password_set, never the text itself.
							holder.set(s);
							// now just set correct summary
							if ((inputType & (InputType.TYPE_MASK_VARIATION
									& InputType.TYPE_TEXT_VARIATION_PASSWORD)) != 0) {
								if ("".equals(s))
									screen.setSummary(R.string.no_password);
								else
									screen.setSummary(R.string.password_set);
							} else
								screen.setSummary(formatter.format(s));
						} else
							validator.onRejected();

					}
				});
		// The dialog closes on either button, even after rejected input, so any feedback on
		// rejection has to come from onRejected.
		ab.show();
		return true;
	}
}
