package app.holder;

import app.prefs2.Prefs;

/** A mutable box for one value. */
public final class ValueHolder<T> implements Prefs.Value<T> {
    public T value;

    public ValueHolder() {
    }

    public ValueHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
