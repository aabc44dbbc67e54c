// Stand-in for Minecraft (not served here): /schedule function <function>, without the game's
// tick-based branches.
package net.minecraft.server.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.command.argument.CommandFunctionArgumentType;

public class ScheduleCommand {
    public static void register(CommandDispatcher<ServerCommandSource> dispatcher) {
        // Unlike the game's command, nothing here executes, and there is no time argument and no
        // clear branch.
        dispatcher.register(CommandManager.literal("schedule")
                .then(CommandManager.literal("function")
                        .then(CommandManager.argument("function", CommandFunctionArgumentType.commandFunction())
                                .suggests(new SuggestionProvider<ServerCommandSource>() {}))));
    }
}
