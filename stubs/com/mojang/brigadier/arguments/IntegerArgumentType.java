// Stand-in for the host type com.mojang.brigadier.arguments.IntegerArgumentType: only the members the mod uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class IntegerArgumentType implements ArgumentType<Integer> {
    public static IntegerArgumentType integer(int min, int max) { return null; }
    public static int getInteger(CommandContext<?> context, String name) { return 0; }
}
