package com.garbelio.webcam.utils;

/**
 * Reads cheat commands such as "set(Quality,70);ver". A word runs up to '(', ')' or ','; commas
 * and stray ')' only separate. "(" starts a group up to its matching ")", read with inner(). A
 * backslash takes the next character as it is (the escaping of s_2.escapeArgument).
 */
public final class CommandTokenizer {
    public static final int WORD = 1, GROUP = 2, END = 3;

    public final String source;
    public final int limit;
    public int pos;
    /** Kind of the current token: WORD, GROUP or END (0 before the first next()). */
    public int type;
    /** Bounds of the current token in source; for a group, its inside. */
    public int start, end;

    public CommandTokenizer(String source, int from, int limit) {
        this.source = source;
        this.pos = from;
        this.limit = limit;
    }

    public static CommandTokenizer parse(String command) {
        return new CommandTokenizer(command, 0, command.length());
    }

    public void next() {
        while (pos < limit && (source.charAt(pos) == ',' || source.charAt(pos) == ')'))
            pos++;
        start = pos;
        if (pos >= limit) {
            type = END;
            end = pos;
            return;
        }
        boolean group = source.charAt(pos) == '(';
        int depth = 0;
        for (; pos < limit; pos++) {
            char c = source.charAt(pos);
            if (c == '\\') pos++;
            else if (group && c == '(') depth++;
            else if (group ? c == ')' && --depth == 0 : c == '(' || c == ')' || c == ',') break;
        }
        pos = Math.min(pos, limit);
        end = pos;
        if (group) {
            type = GROUP;
            start++;
            if (pos < limit) pos++;
        } else type = WORD;
    }

    /** The current token with escapes removed ("" at the end). */
    public String word() {
        return unescape(start, end);
    }

    /**
     * From the current token to the end of the input, escapes removed; of a group, its inside as
     * written, since its escapes belong to whatever reads that inside (a layout for sets).
     */
    public String text() {
        return type == GROUP ? source.substring(start, end) : unescape(start, limit);
    }

    /** A tokenizer over the inside of the current group; empty if the token is no group. */
    public CommandTokenizer inner() {
        return new CommandTokenizer(source, start, type == GROUP ? end : start);
    }

    private String unescape(int from, int to) {
        StringBuilder sb = new StringBuilder(to - from);
        for (int i = from; i < to; i++) {
            char c = source.charAt(i);
            if (c == '\\' && i + 1 < to) c = source.charAt(++i);
            sb.append(c);
        }
        return sb.toString();
    }
}
