/*
 * Groups generic marker types for a receiver that accepts a typed source.
 */
package app.callback;

public interface Listener<T> {
    public interface Source<T> {
    }

    public interface Receiver<T> {
        void accept(Source<T> source);
    }
}
