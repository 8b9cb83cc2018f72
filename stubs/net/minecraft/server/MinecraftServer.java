// Stand-in for the host type net.minecraft.server.MinecraftServer: only the members the mod uses.
package net.minecraft.server;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import java.nio.file.Path;

public class MinecraftServer {
    public void execute(Runnable runnable) {}
    public class_3324 method_3760() { return null; }
    public Iterable<class_3218> method_3738() { return null; }
    public class_3218 method_30002() { return null; }
    public class_3218 method_3847(class_5321<class_1937> key) { return null; }
    public java.nio.file.Path method_27050(class_5218 worldSavePath) { return null; }
}
