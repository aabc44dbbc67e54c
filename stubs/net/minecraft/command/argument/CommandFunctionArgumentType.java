// Stand-in for Minecraft (not served here): a function id, or #id for a function tag.
package net.minecraft.command.argument;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.command.ServerCommandSource;
import net.minecraft.server.function.CommandFunction;
import net.minecraft.util.Identifier;

public class CommandFunctionArgumentType implements ArgumentType<CommandFunctionArgumentType.FunctionArgument> {
    public record FunctionArgument(boolean tag, Identifier id) {}

    public static CommandFunctionArgumentType commandFunction() {
        return new CommandFunctionArgumentType();
    }

    @Override
    public FunctionArgument parse(StringReader reader) throws CommandSyntaxException {
        // Reads up to the next space, unlike the game, which stops at the first character an
        // identifier cannot hold.
        boolean tag = reader.canRead() && reader.peek() == '#';
        if (tag) reader.skip();
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        try {
            return new FunctionArgument(tag, Identifier.of(reader.getString().substring(start, reader.getCursor())));
        } catch (IllegalArgumentException e) {
            reader.setCursor(start);
            throw reader.error(e.getMessage());
        }
    }

    /** The stand-in server has no datapacks: every function exists, and every tag is empty. */
    public static Pair<Identifier, Either<CommandFunction<ServerCommandSource>, Collection<CommandFunction<ServerCommandSource>>>> getFunctionOrTag(CommandContext<ServerCommandSource> context, String name) {
        // Unlike the game, which throws a syntax error for an unknown function or tag, this never
        // fails.
        FunctionArgument argument = context.getArgument(name, FunctionArgument.class);
        return Pair.of(argument.id(), argument.tag() ? Either.right(List.of()) : Either.left(new CommandFunction<ServerCommandSource>() {}));
    }
}
