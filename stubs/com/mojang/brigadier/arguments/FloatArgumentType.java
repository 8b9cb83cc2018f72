// Stand-in for the host type com.mojang.brigadier.arguments.FloatArgumentType: a decimal number
// within [min, max].
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float min;
    private final float max;

    private FloatArgumentType(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Takes the whole word up to a space and accepts a leading '+', unlike Brigadier, which
        // reads only digits, '.' and '-' and stops at any other character.
        String word = reader.readUnquotedWord();
        if (word.isEmpty()) {
            throw reader.error("Expected float", start);
        }
        float value;
        // Digits, sign and a decimal point only (no "NaN", "1e3" or "2f").
        if (!word.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)")) {
            throw reader.error("Invalid float '" + word + "'", start);
        }
        value = Float.parseFloat(word);
        if (value < min) {
            throw reader.error("Float must not be less than " + min + ", found " + value, start);
        }
        if (value > max) {
            throw reader.error("Float must not be more than " + max + ", found " + value, start);
        }
        return value;
    }
}
