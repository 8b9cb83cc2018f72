// Stand-in for the host type com.mojang.brigadier.builder.LiteralArgumentBuilder: only the members the mod uses.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
}
