package app.dict;

/** Holds the Dictionary an editor changes. */
public interface DictOwner {
    Dictionary getDict();

    /** Writes the owner's current state into dict, when the owner keeps one. */
    default void applyDict(Dictionary dict) {
        if (this instanceof DictSerializable)
            ((DictSerializable) this).write(dict);
    }

    default void onDictChanged(Dictionary dict) {
    }

    default void onDictCommitted(Dictionary dict) {
    }
}
