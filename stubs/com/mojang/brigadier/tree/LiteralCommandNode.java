// Stand-in for the host type com.mojang.brigadier.tree.LiteralCommandNode: a node matched by one
// whole fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Predicate<S> requirement, Command<S> command) {
        super(literal, requirement, command);
    }

    @Override
    public boolean isLiteral() { return true; }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedWord();
        if (!word.equals(getName())) {
            // This message differs from Brigadier, which reports the literal it expected.
            throw reader.error("Incorrect argument for command", start);
        }
        return null;
    }
}
