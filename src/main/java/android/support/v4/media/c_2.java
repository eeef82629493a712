package android.support.v4.media;

/**
 * String building helpers the callers name by letter: a joins two strings, b starts a
 * StringBuilder with a string.
 */
public final class c_2 {

    public static String a(String first, String second) {
        return first + second;
    }

    public static StringBuilder b(String start) {
        return new StringBuilder(start);
    }
}
