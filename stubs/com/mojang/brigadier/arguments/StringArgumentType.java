// Stand-in for the host type com.mojang.brigadier.arguments.StringArgumentType: only the members the mod uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType word() { return null; }
    public static StringArgumentType greedyString() { return null; }
    public static String getString(CommandContext<?> context, String name) { return null; }
}
