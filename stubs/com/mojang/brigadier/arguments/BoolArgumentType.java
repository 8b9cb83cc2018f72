// Stand-in for the host type com.mojang.brigadier.arguments.BoolArgumentType: "true" or "false".
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() { return new BoolArgumentType(); }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads only an unquoted word, unlike Brigadier, which also accepts a quoted "true" or
        // "false".
        String word = reader.readUnquotedWord();
        if (word.isEmpty()) {
            throw reader.error("Expected bool", start);
        }
        if (word.equals("true")) {
            return true;
        }
        if (word.equals("false")) {
            return false;
        }
        throw reader.error("Invalid bool, expected true or false but found '" + word + "'", start);
    }
}
