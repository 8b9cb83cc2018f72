// Stand-in for the host type com.mojang.brigadier.builder.ArgumentBuilder: only the members the mod uses.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.function.*;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    public T then(ArgumentBuilder<S, ?> argument) { return null; }
    public T executes(Command<S> command) { return null; }
    public T requires(Predicate<S> requirement) { return null; }
}
