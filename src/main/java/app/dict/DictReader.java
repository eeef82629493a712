package app.dict;

/**
 * Steps through a layout descriptor, a run of name(config) entries. After next() the state is 1
 * for a name, 2 for the text inside a pair of parentheses (escapes kept, for Dictionary.parse) and
 * 3 at the end of the text.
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
            // An escaped ')' does not close the entry.
            start = ++pos;
            while (pos < text.length() && text.charAt(pos) != ')')
                pos += text.charAt(pos) == '\\' ? 2 : 1;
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
