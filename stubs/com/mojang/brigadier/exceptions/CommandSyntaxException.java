// Stand-in for the host type com.mojang.brigadier.exceptions.CommandSyntaxException: a checked
// command error whose getMessage() is the readable line shown to the player.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    /** An error with a plain message and no position (e.g. thrown by a command body). */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** An error at a position of the typed line; getMessage() then shows the line up to there. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /** The message without the line context. */
    public String getRawMessage() { return super.getMessage(); }

    /** Position in the typed line, or -1 when there is none. */
    public int getCursor() { return cursor; }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return getRawMessage();
        }
        // Show the line up to the end of the offending word: "metro setGroup SOL A1 maybe<--[HERE]".
        int end = Math.min(cursor, input.length());
        while (end < input.length() && input.charAt(end) != ' ') {
            end++;
        }
        return getRawMessage() + ": " + input.substring(0, end) + "<--[HERE]";
    }
}
