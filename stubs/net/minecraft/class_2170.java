// Stand-in for net.minecraft.class_2170 (CommandManager): the literal and argument builders for
// command trees over class_2168 sources.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public class class_2170 {
    /** literal: a builder for a node matched by the whole word {@code literal}. */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** argument: a builder for a node reading a value named {@code name} with {@code type}. */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Stand-in for class_2170.class_5364 (RegistrationEnvironment): which kind of server registers commands. */
    public static enum class_5364 {
        /** Internal: the single-player (integrated) server, as the stand-in game runs. */
        INTEGRATED,
        /** Internal: a dedicated server. */
        DEDICATED
    }
}
