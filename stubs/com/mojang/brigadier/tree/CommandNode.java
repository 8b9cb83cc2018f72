// Stand-in for the host type com.mojang.brigadier.tree.CommandNode: one node of the command tree
// (internal to the stand-in): its name, who may see it (requires), what it runs (executes) and its
// children by name.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final String name;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    protected CommandNode(String name, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() { return name; }

    /** The executes body, or null when typing the line up to here is incomplete. */
    public Command<S> getCommand() { return command; }

    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    /** False when the requires predicate rejects the source: the node is then invisible to it. */
    public boolean canUse(S source) { return requirement.test(source); }

    /**
     * Adds a child; a child with the same name already there is merged instead: the new executes
     * (if any) replaces the old one and the new children are merged in turn.
     * Returns the node that is now in the tree.
     */
    public CommandNode<S> addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return node;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        for (CommandNode<S> grandChild : node.getChildren()) {
            existing.addChild(grandChild);
        }
        return existing;
    }

    /** True for a literal (tried before arguments when several children could match). */
    public abstract boolean isLiteral();

    /**
     * Reads this node's part of the line at the reader's cursor: the argument value, or null for a
     * literal. Throws when the text there does not fit.
     */
    public abstract Object parse(StringReader reader) throws CommandSyntaxException;
}
