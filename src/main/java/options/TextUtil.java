package options;

/** Expands %(tag) in a text through a resolver; a tag the resolver does not handle stays as written. */
public final class TextUtil {
    public interface TagResolver {
        boolean resolve(String tag, StringBuilder out);
    }

    public interface Handler {
        boolean appendInfo(String tag, StringBuilder out);
    }

    public static StringBuilder expand(String text, TagResolver resolver) {
        StringBuilder out = new StringBuilder();
        int pos = 0;
        for (int open; (open = text.indexOf("%(", pos)) >= 0; ) {
            int close = text.indexOf(')', open);
            if (close < 0)
                break;
            out.append(text, pos, open);
            if (!resolver.resolve(text.substring(open + 2, close), out))
                out.append(text, open, close + 1);
            pos = close + 1;
        }
        return out.append(text, pos, text.length());
    }

    public static StringBuilder process(String text, Handler handler) {
        return expand(text, handler::appendInfo);
    }

    public static boolean isValidPath(String path) {
        return PathUtils.isValidPath(path);
    }
}
