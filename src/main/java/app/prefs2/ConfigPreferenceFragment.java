/*
 * Base for preference screens that are assembled in code. onCreateView sets context, then
 * onActivityCreated installs the subclass's createRootScreen result, so the create* helpers can
 * build screens, numeric fields and text prompts that write through Prefs values.
 * addConfigPreferences adds save and load entries over config, a list of named configurations
 * stored as one string in the source's store. The load, apply and remove listeners in this package
 * read and rewrite that same field. restoreFromIntent separately fills a config from an encrypted
 * token in the launching intent, or else from defaults.
 */
package app.prefs2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.garbelio.webcam.pro.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import fragments.BasePreferenceFragment;
import options.Choice;
import options.ChoiceDialog;
import options.NativeArrays;
import options.TableChoice;
import store.IntPref;

@SuppressWarnings("deprecation")
public abstract class ConfigPreferenceFragment extends BasePreferenceFragment {
	/**
	 * getConfig is the template whose columns and key rows describe saved entries and which is
	 * passed to load and save. getWorkingConfig is what a save stores, setConfig receives a loaded
	 * copy, getStore holds the serialised list and getName names a new save.
	 */
	public static interface ConfigSource {
		ChoiceDialog getConfig();

		ChoiceDialog getWorkingConfig();

		void setConfig(ChoiceDialog jdsc);

		Prefs.Setting<String> getStore();

		String getName();
	}

	/**
	 * Returns true only when the intent's token decrypts, loads into config and the first loaded
	 * row carries the same type value as source's token row. Otherwise a new row is appended, row
	 * 0 is filled from source's keys and values, and false is returned.
	 */
	public static boolean restoreFromIntent(Activity activity, ChoiceDialog config, ChoiceDialog source) {
		final Intent intent = activity.getIntent();

		// restore token info if any
		List<Object> tokenSourceConfig = new ArrayList<Object>();
		// Copies each row whose type column is "tt", flattened row by row, so with width 3, row i
		// contributes data[3i] through data[3i+2].
		for (int i = 0; i < source.size(); i++) {
			if (!"tt".equals(source.get(i, NativeArrays.typeColumn)))
				continue;
			for (int j = 0; j < source.width; ++j)
				tokenSourceConfig.add(source.data[i * source.width + j]);
		}

		final ChoiceDialog staticJsonSource = ChoiceDialog.create(
				source.parent, tokenSourceConfig.toArray(), source.columns);
		// Without a token type row there is nothing to compare a loaded config against, so this
		// throws before the intent is even read.
		if (staticJsonSource.size() == 0)
			throw new IllegalArgumentException(
					"JsonDescriptor doesn't contain token type");

		if (intent != null) {
			final String token = intent.getStringExtra("com.garbelio.fileworks.TOKEN");
			if (token != null) {
				String currentKey = null;
				// A failed decryption yields null, which skips loading and falls through to the
				// defaults below.
				if ((currentKey = CryptoUtil.decrypt(token)) != null) {
					NativeArrays.load(currentKey,
							config, source);
					if (config.size() > 0) {
						// keep the loaded config only if its token type matches
						final Choice I_TYPE = (Choice) staticJsonSource.get(
								0, NativeArrays.keyColumn);
						// The token row's key column names the config column that must hold the
						// same value as the token row's value column.
						if (staticJsonSource.get(0, NativeArrays.valueColumn).equals(
										config.get(0, I_TYPE)))
							return true;
						// On a mismatch, every loaded row is discarded before the defaults are
						// written.
						while (config.size() != 0)
							config.remove(0);
					}
				}
			}
        }

        // Each source row then writes its value into row 0 under its own key column, so row 0 ends
        // up holding all the defaults.
        config.add(new Object[config.width]);
        for (int i = 0; i < source.size(); i++) {
            config.set(0, (Choice) source.get(i,
                    NativeArrays.keyColumn), source.get(i,
                    NativeArrays.valueColumn));
        }

		return false;
	}

	public static interface ValueFormatter {
		String format(Object obj);
	}

	/**
	 * Maps null to an empty string so a summary never reads "null".
	 */
	public static ValueFormatter defaultFormatter = new ValueFormatter() {
		public String format(Object obj) {
			return obj == null ? "" : obj.toString();
		}
	};

	public static interface InputValidator {
		boolean validate(String input);

		void onRejected();
	}

	/**
	 * bind receives initial true when a preference is created, and false for each accepted change.
	 */
	public static interface PreferenceBinder<P extends Preference, T> {
		public void bind(P p, T value, String param, boolean initial);
	}

	/**
	 * One row per saved name. addConfigPreferences rebuilds it, and the listeners remove from and
	 * persist this same instance.
	 */
	public ChoiceDialog config;

	/**
	 * Needs context to be set already, because createScreen uses it; each call reloads config from
	 * the store.
	 */
	public final void addConfigPreferences(final android.preference.PreferenceGroup group,
							  final ConfigSource source) {
		ChoiceDialog sourceConfig = source.getConfig();
		// Starts empty with the template's columns, so the load that follows fills in only saved
		// rows.
		config = ChoiceDialog.create(
				null, new Object[0], NativeArrays.columnsOf(sourceConfig));

		NativeArrays.load(((Prefs.StringPref) source.getStore()).get(), this.config, sourceConfig); // loads the saved settings

		// Row 0's key names the column holding each entry's name; row 1's key names the column
		// holding its stored configuration.
		final Choice entryKey = (Choice) sourceConfig
				.get(0, NativeArrays.keyColumn);

        final TableChoice entryKey2 = (TableChoice) sourceConfig
				.get(1, NativeArrays.keyColumn);

		PreferenceScreen ps = createScreen(
				R.string.save_config,
				R.string.save_config_desc,
				new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						ChoiceDialog jdv = source.getWorkingConfig();

						final String name = source.getName();

						// first, remove any item with the given name
						for (int i = 0; i < config.size(); ++i) {
							if (name.equals(config.get(i, entryKey))) {
								config.remove(i);
								break;
							}
						}
                        // Each row pairs the name with a copy of the working config; with the
                        // removal above, saving under an existing name replaces that entry and
                        // moves it to the end.
                        config.add(new Object[] {
                                name, jdv.copy()
                        });
						Prefs.Setting<String> session = source.getStore();
                        ChoiceDialog cfg = source.getConfig();
                        config = config;
						try {
							// If serialising throws, the store keeps its old string while the
							// in-memory list already holds the new entry, and the toast is still
							// shown.
							session.set(NativeArrays.save(config, cfg));
						} catch (JSONException ex) {
							// ignore
						}


						Toast.makeText(
								context,
								String.format(getString(R.string.saved_config_fmt1),
										name), Toast.LENGTH_SHORT).show();
						return false;
					}
				});
		group.addPreference(ps);

		// ConfigLoadClickListener receives both key columns so it can list names and apply stored
		// entries.
		ps = createScreen(R.string.load_config,
				R.string.load_config_desc,
                new ConfigLoadClickListener(this, entryKey, source, entryKey2));
		group.addPreference(ps);
	}

	/**
	 * Set in onCreateView; every helper that takes no context argument reads it.
	 */
	public Context context;

	/**
	 * Builds a number-only text field showing the IntPref's current value, so timeoutProxy must be
	 * an IntPref or the cast throws. Edits go through IntegerPreferenceChangeListener, and the
	 * binder is called once here with initial true.
	 */
	public final EditTextPreference createTextPreference(int titleId,
			int descrId, Prefs.Value timeoutProxy,
			PreferenceBinder binder) {
		EditTextPreference etp = new EditTextPreference(context);
		etp.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        IntPref ti = (IntPref) timeoutProxy;
		etp.setText(String.valueOf(ti.get()));
		etp.setTitle(titleId);
		etp.setDialogTitle(titleId);
		etp.setDialogMessage(descrId);
		etp.setOnPreferenceChangeListener(new IntegerPreferenceChangeListener(binder));
		binder.bind(etp, ti.get() , "", true);
		return etp;

	}

	/**
	 * A desc of -1 leaves the summary unset; createFieldScreen relies on this so it can set its
	 * own summary.
	 */
	public final PreferenceScreen createScreen(int titleId, int desc,
			Preference.OnPreferenceClickListener listener) {
		PreferenceScreen ps = preferenceManager.createPreferenceScreen(context);
		ps.setTitle(titleId);
		if (desc != -1)
			ps.setSummary(desc);
		ps.setOnPreferenceClickListener(listener);
		return ps;
	}

	/**
	 * The summary set here follows the same rule the prompt listener applies after each accepted
	 * edit.
	 */
	public final PreferenceScreen createFieldScreen(final Context context,
			int titleId, int dialogTitle, final int inputType,
			final Prefs.Value<String> holder,
			InputValidator validator, ValueFormatter formatter) {
		PreferenceScreen ps = createScreen(titleId, -1, null);

		ps.setOnPreferenceClickListener(new TextPromptClickListener(context, inputType, holder, titleId, dialogTitle, validator, ps, formatter));

		// now just set correct summary
		String h = holder.get();
		holder.set(h);

		// The two constants mask to 0x80, so TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD (0x81)
		// shows only whether a password is set, while plain text (0x01) shows the formatted value.
		if ((inputType & (InputType.TYPE_MASK_VARIATION
				& InputType.TYPE_TEXT_VARIATION_PASSWORD)) != 0) {
			if (h.equals(""))
				ps.setSummary(R.string.no_password);
			else
				ps.setSummary(R.string.password_set);
		} else
			ps.setSummary(formatter.format(h));
		return ps;
	}

	/**
	 * Final, so every subclass's root screen is installed after onCreateView has already set
	 * context.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setPreferenceScreen(createRootScreen(getActivity()));
	}

	public abstract PreferenceScreen createRootScreen(Context context);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// PreferenceFragment attaches its preferences to the view with id android.R.id.list, so
		// this full-size list replaces the default layout.
		context = inflater.getContext();
		ListView lv = new ListView(context);
		lv.setId(android.R.id.list);
		lv.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

		return lv;
	}

	/**
	 * Passes no validator, so any entered text is accepted.
	 */
	public final PreferenceScreen createPasswordScreen(Context context,
			int titleId, int dialogTitle, int inputType,
			Prefs.Value<String> proxy) {
		return createFieldScreen(context, titleId, dialogTitle, inputType,
				proxy, null, defaultFormatter);
	}

	public final PreferenceScreen createValidatedScreen(
			Context context, int titleId, int dialogTitle,
			int inputType, Prefs.Value<String> proxy,
			InputValidator validator) {
		return createFieldScreen(context, titleId, dialogTitle, inputType,
				proxy, validator, defaultFormatter);
	}

    /**
     * A null target makes the entry do nothing on click, yet it still reports the click as
     * handled.
     */
    public final PreferenceScreen createActivityScreen(final int titleId, int descr, final Intent target, final int requestCode) {
        return createScreen(titleId, descr,
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (target != null)
                            startActivityForResult(target, requestCode);
                        return true;
                    }
                });
    }
}
