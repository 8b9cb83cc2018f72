// Stand-in for the host type com.mojang.brigadier.builder.RequiredArgumentBuilder: only the members the mod uses.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
}
