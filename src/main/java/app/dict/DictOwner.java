package app.dict;

/** Holds the Dictionary an editor changes. */
public interface DictOwner {
    Dictionary getDict();

    /** Writes the owner's current state into dict, when the owner keeps one. */
    default void applyDict(Dictionary dict) {
        if (this instanceof DictSerializable)
            ((DictSerializable) this).write(dict);
    }

    /** Takes an edited dict back, when the owner keeps its state in one. */
    default void onDictChanged(Dictionary dict) {
        if (this instanceof DictSerializable)
            ((DictSerializable) this).read(dict);
    }

    default void onDictCommitted(Dictionary dict) {
    }
}
