package app.util;

import java.util.Objects;

public final class Checks {
    public static void checkParameterNotNull(Object value, String name) {
        Objects.requireNonNull(value, name);
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
