package app.settings;

import app.prefs2.SecretPrefs;
import options.Choice;
import options.ChoiceDialog;
import store.IntPref;

/** One cell of a settings table's first row. */
public final class SettingRef<T> implements SecretPrefs.Ref<T>, IntPref<T> {
	public final ChoiceDialog table;
	public final Choice<T> key;

	public SettingRef(ChoiceDialog table, Choice<T> key) {
		this.table = table;
		this.key = key;
	}

	@Override
	public T get() {
		return table.get(0, key);
	}

	@Override
	public void set(T value) {
		table.set(0, key, value);
	}
}
