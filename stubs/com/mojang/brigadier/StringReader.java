// Stand-in for the host type com.mojang.brigadier.StringReader: a cursor over a typed command line
// (internal to the stand-in; the argument types read their value from it).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    public String getString() { return string; }

    public int getCursor() { return cursor; }

    public boolean canRead() { return cursor < string.length(); }

    public char peek() { return string.charAt(cursor); }

    /** Reads up to the next space (or the end), possibly an empty string. */
    public String readUnquotedWord() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** Reads a "quoted string" (with \" and \\ escapes) or else an unquoted word. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') {
            return readUnquotedWord();
        }
        int start = cursor;
        cursor++;
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '\\' && canRead()) {
                out.append(string.charAt(cursor++));
            } else if (c == '"') {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string", start);
    }

    /** Reads the rest of the line. */
    public String readRemaining() {
        String rest = string.substring(cursor);
        cursor = string.length();
        return rest;
    }

    /** An error pointing at the given position of this line. */
    public CommandSyntaxException error(String message, int position) {
        return new CommandSyntaxException(message, string, position);
    }
}
