// Stand-in for the host type com.mojang.brigadier.context.CommandContext: only the members the mod uses.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    public S getSource() { return null; }
}
