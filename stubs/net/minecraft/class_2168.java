// Stand-in for the host type net.minecraft.class_2168: only the members the mod uses.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;
import java.util.function.*;

public class class_2168 {
    public class_3222 method_44023() { return null; }
    public class_3222 method_9207() throws CommandSyntaxException { return null; }
    public String method_9214() { return null; }
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {}
    public class_1297 method_9228() { return null; }
    public boolean method_9259(int level) { return false; }
    public MinecraftServer method_9211() { return null; }
}
