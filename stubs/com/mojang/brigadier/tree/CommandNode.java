// Stand-in for Brigadier (not served here): one node of the command tree, a literal or an argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CommandNode<S> {
    public final String name;
    /** null for a literal */
    public final ArgumentType<?> type;
    public final Command<S> command;
    public final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (type != null) return type.parse(reader);
        if (!reader.getString().startsWith(name, reader.getCursor())) throw reader.error("Unknown or incomplete command");
        reader.setCursor(reader.getCursor() + name.length());
        return name;
    }
}
