// Stand-in for the host type net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback: only the members the mod uses.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7157;

public interface CommandRegistrationCallback {
    public static final Event<CommandRegistrationCallback> EVENT = Event.create();
    void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess, class_2170.class_5364 environment);
}
