// Stand-in for the host type com.mojang.brigadier.arguments.StringArgumentType: a word, a word or
// "quoted string", or the rest of the line (greedy).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private enum Kind { WORD, STRING, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    public static StringArgumentType word() { return new StringArgumentType(Kind.WORD); }
    public static StringArgumentType string() { return new StringArgumentType(Kind.STRING); }
    public static StringArgumentType greedyString() { return new StringArgumentType(Kind.GREEDY); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String value = switch (kind) {
            // Takes any characters up to a space, unlike Brigadier, whose unquoted reading stops
            // at anything but letters, digits and _ - . +.
            case WORD -> reader.readUnquotedWord();
            case STRING -> reader.readString();
            case GREEDY -> reader.readRemaining();
        };
        if (kind != Kind.GREEDY && reader.getCursor() == start) {
            throw reader.error("Expected string", start);
        }
        return value;
    }
}
