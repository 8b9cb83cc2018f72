// Stand-in for the host type com.mojang.brigadier.arguments.BoolArgumentType: only the members the mod uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class BoolArgumentType implements ArgumentType<Boolean> {
    public static BoolArgumentType bool() { return null; }
    public static boolean getBool(CommandContext<?> context, String name) { return false; }
}
