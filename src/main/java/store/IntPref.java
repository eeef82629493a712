package store;

import app.prefs2.Prefs;

/** A value holder that a number field edits. */
public interface IntPref<T> extends Prefs.Value<T> {
}
