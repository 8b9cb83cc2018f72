// Stand-in for the host type com.mojang.brigadier.tree.ArgumentCommandNode: a node whose text is
// parsed by an argument type into a named value (internal to the stand-in).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Predicate<S> requirement, Command<S> command) {
        super(name, requirement, command);
        this.type = type;
    }

    public ArgumentType<T> getType() { return type; }

    @Override
    public boolean isLiteral() { return false; }

    @Override
    public T parse(StringReader reader) throws CommandSyntaxException {
        return type.parse(reader);
    }
}
