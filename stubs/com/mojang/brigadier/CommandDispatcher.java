// Stand-in for Brigadier (not served here): holds the command tree and runs typed lines against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public void register(LiteralArgumentBuilder<S> command) {
        root.children.add(command.build());
    }

    /**
     * Walks the tree one space-separated node at a time, children in the order they were added,
     * and runs the command of the node where the line ends.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) reader.skip();
            int start = reader.getCursor();
            CommandSyntaxException failure = reader.error("Unknown or incomplete command");
            CommandNode<S> next = null;
            // The first child that parses wins, in the order added. Brigadier instead prefers a
            // matching literal and tries every branch.
            for (CommandNode<S> child : node.children) {
                reader.setCursor(start);
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') throw reader.error("Expected whitespace");
                    if (child.type != null) arguments.put(child.name, value);
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    // an argument's own error says more than the generic one
                    if (child.type != null) failure = e;
                }
            }
            if (next == null) throw failure;
            node = next;
        }
        if (node.command == null) throw reader.error("Unknown or incomplete command");
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
