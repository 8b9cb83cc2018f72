// Stand-in for the host type com.mojang.brigadier.arguments.IntegerArgumentType: a whole number
// within [min, max].
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Takes the whole word up to a space and, through parseInt, accepts a leading '+', unlike
        // Brigadier, which reads only digits, '.' and '-'.
        String word = reader.readUnquotedWord();
        if (word.isEmpty()) {
            throw reader.error("Expected integer", start);
        }
        int value;
        try {
            value = Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw reader.error("Invalid integer '" + word + "'", start);
        }
        if (value < min) {
            throw reader.error("Integer must not be less than " + min + ", found " + value, start);
        }
        if (value > max) {
            throw reader.error("Integer must not be more than " + max + ", found " + value, start);
        }
        return value;
    }
}
