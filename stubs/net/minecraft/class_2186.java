// Stand-in for the host type net.minecraft.class_2186: only the members the mod uses.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<class_2300> {
    public static class_2186 method_9305() { return null; }
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException { return null; }
}
