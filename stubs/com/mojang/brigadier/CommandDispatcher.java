// Stand-in for the host type com.mojang.brigadier.CommandDispatcher: the command tree root; parses
// a typed line against the tree and runs the matched node's body.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    /** The unnamed root; its children are the top-level commands. It is never parsed itself. */
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", source -> true, null);

    /** Adds a top-level command, merging it into one already registered under the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        return (LiteralCommandNode<S>) root.addChild(command.build());
    }

    public CommandNode<S> getRoot() { return root; }

    /**
     * Parses {@code input} (a typed line without the leading '/') as {@code source} and runs the
     * executes of the last node matched, returning its result. Parse errors, and errors thrown by
     * the body, come out as CommandSyntaxException.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Match<S> match = walk(root, input, 0, source, new LinkedHashMap<>());
        return match.node.getCommand().run(new CommandContext<>(source, input, match.arguments));
    }

    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }

    /**
     * Matches the rest of the line after {@code node}, whose text ends at {@code pos}. Children the
     * source may use are tried literals first, then arguments; a child whose branch fails is left
     * for the next one. When all fail, the error that got furthest into the line is thrown.
     */
    private Match<S> walk(CommandNode<S> node, String input, int pos, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (pos >= input.length()) {
            if (node == root) {
                throw new CommandSyntaxException("Unknown command", input, pos);
            }
            if (node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command", input, pos);
            }
            return new Match<>(node, arguments);
        }
        int start = pos;
        if (node != root) {
            if (input.charAt(pos) != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, pos);
            }
            start = pos + 1;
        }

        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.canUse(source)) {
                candidates.add(child);
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.isLiteral() && child.canUse(source)) {
                candidates.add(child);
            }
        }
        if (candidates.isEmpty() && node != root) {
            throw new CommandSyntaxException("Expected end of command, but found trailing data", input, start);
        }

        CommandSyntaxException best = null;
        for (CommandNode<S> child : candidates) {
            StringReader reader = new StringReader(input, start);
            Object value;
            try {
                value = child.parse(reader);
            } catch (CommandSyntaxException e) {
                // A literal that does not match is no error of its own; a bad argument value is.
                if (!child.isLiteral()) {
                    best = further(best, e);
                }
                continue;
            }
            Map<String, Object> childArguments = arguments;
            if (!child.isLiteral()) {
                childArguments = new LinkedHashMap<>(arguments);
                childArguments.put(child.getName(), value);
            }
            try {
                return walk(child, input, reader.getCursor(), source, childArguments);
            } catch (CommandSyntaxException e) {
                best = further(best, e);
            }
        }
        if (best != null) {
            throw best;
        }
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", input, start);
    }

    private static CommandSyntaxException further(CommandSyntaxException best, CommandSyntaxException candidate) {
        return best == null || candidate.getCursor() > best.getCursor() ? candidate : best;
    }
}
