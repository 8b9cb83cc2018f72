// Stand-in for net.minecraft.class_2186 (EntityArgumentType): the player argument, one word naming
// an online player.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<class_2300> {
    private class_2186() {
    }

    /** player: the argument type for a single player. */
    public static class_2186 method_9305() { return new class_2186(); }

    /** getPlayer: the online player the argument {@code name} names. */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_2300 selector = context.getArgument(name, class_2300.class);
        class_3222 player = context.getSource().method_9211().method_3760().byName(selector.playerName());
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }

    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedWord();
        if (word.isEmpty()) {
            throw reader.error("Expected a player name", start);
        }
        return new class_2300(word);
    }
}
