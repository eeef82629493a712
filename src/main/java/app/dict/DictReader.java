package app.dict;

/**
 * Steps through a layout descriptor, a run of name(config) entries, where config may hold nested
 * parentheses. After next() the state is 1 for a name, 2 for the text inside a pair of parentheses
 * (escapes kept, for Dictionary.parse) and 3 at the end of the text.
 */
public final class DictReader {
    public final String text;
    public int state;
    public int pos, start, end;

    public DictReader(String text) {
        this.text = text;
    }

    public static DictReader open(String text) {
        return new DictReader(text);
    }

    public static DictReader create(String text) {
        return open(text);
    }

    public void next() {
        if (pos >= text.length()) {
            state = 3;
        } else if (text.charAt(pos) == '(') {
            // Runs to the matching ')'; an escaped parenthesis does not count.
            start = ++pos;
            for (int depth = 0; pos < text.length(); pos++) {
                char c = text.charAt(pos);
                if (c == '\\')
                    pos++;
                else if (c == '(')
                    depth++;
                else if (c == ')' && depth-- == 0)
                    break;
            }
            end = Math.min(pos++, text.length());
            state = 2;
        } else {
            start = pos;
            while (pos < text.length() && text.charAt(pos) != '(')
                pos++;
            end = pos;
            state = 1;
        }
    }

    public void advance() {
        next();
    }

    public String readName() {
        return text.substring(start, end);
    }

    public String readValue() {
        return readName();
    }

    public String readText() {
        return readName();
    }
}
