package app.dict;

import java.util.ArrayList;

/** Hands objects to another activity of this process: an int handle goes into the Intent. */
public final class ParcelUtils {
    public static final ArrayList<Object> objects = new ArrayList<>();

    public static synchronized int encode(Object object) {
        objects.add(object);
        return objects.size() - 1;
    }

    public static synchronized Object get(int handle) {
        return objects.get(handle);
    }
}
