package app.dict;

/** State kept in a Dictionary: write puts it in, read (also load, restore) takes it back. */
public interface DictSerializable {
    void read(Dictionary dict);

    void write(Dictionary dict);

    default void load(Dictionary dict) {
        read(dict);
    }

    default void restore(Dictionary dict) {
        read(dict);
    }
}
