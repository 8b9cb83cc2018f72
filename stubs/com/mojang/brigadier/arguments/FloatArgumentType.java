// Stand-in for the host type com.mojang.brigadier.arguments.FloatArgumentType: only the members the mod uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class FloatArgumentType implements ArgumentType<Float> {
    public static FloatArgumentType floatArg(float min, float max) { return null; }
    public static float getFloat(CommandContext<?> context, String name) { return 0f; }
}
