// Stand-in for the host type net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder: only the members the mod uses.
package net.fabricmc.fabric.api.object.builder.v1.block.entity;

import com.mojang.datafixers.types.Type;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public final class FabricBlockEntityTypeBuilder<T extends class_2586> {
    public static <T extends class_2586> FabricBlockEntityTypeBuilder<T> create(FabricBlockEntityTypeBuilder.Factory<? extends T> factory, class_2248... blocks) { return null; }
    public class_2591<T> build(com.mojang.datafixers.types.Type<?> type) { return null; }
  public static interface Factory<T extends class_2586> {
        T create(class_2338 blockPos, class_2680 blockState);
    }
}
