package options;

import java.util.Arrays;

public final class PathUtils {
    /** False when the path holds a character that file names may not: \ : * ? " < > | */
    public static boolean isValidPath(String path) {
        return !path.matches("(?s).*[\\\\:*?\"<>|].*");
    }

    /** Joins the first count segments with '/'. */
    public static String joinPath(String[] segments, int count) {
        return String.join("/", Arrays.copyOf(segments, count));
    }

    public static String join(String[] segments, int count) {
        return joinPath(segments, count);
    }
}
