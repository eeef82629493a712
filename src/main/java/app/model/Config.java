/*
 * Holds an endpoint, an entry list, a reference and a name in final fields set once by the
 * constructor, with a Builder whose fields are all public and mutable.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Config {
    public static final int NONE = 0;

    static {
        Collections.unmodifiableList(new ArrayList<>());
    }

    public final Endpoint endpoint;
    public final List<Entry> items;
    public final Reference reference;
    public final String name;

    public Config(Endpoint endpoint, List<Entry> items, Reference reference, String name) {
        this.endpoint = endpoint;
        // The list reference is stored as passed, so later changes the caller makes to it show
        // through items.
        this.items = items;
        this.reference = reference;
        this.name = name;
    }

    public static final class Builder {
        public Endpoint endpoint;
        public ArrayList<Entry> items = new ArrayList<>();
        public Reference reference;
        /**
         * Builder starts with an empty list and an empty name, while endpoint and reference start
         * null.
         */
        public String name = "";
    }
}
