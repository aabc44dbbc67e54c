// Stand-in for Minecraft (not served here): starts the server on a world folder and hands the
// lines typed at its console to the server thread. The process ends when that thread ends.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.command.CommandManager;
import net.minecraft.server.command.ScheduleCommand;
import net.minecraft.server.command.ServerCommandSource;

public class Main {
    public static void main(String[] args) throws IOException, InterruptedException {
        Path world = Files.createDirectories(Path.of(args.length > 0 ? args[0] : "world"));
        MinecraftServer server = new MinecraftServer(world);
        CommandDispatcher<ServerCommandSource> dispatcher = new CommandDispatcher<>();
        // Only schedule, save-all and stop exist here, while the game's dispatcher holds all of
        // its commands.
        ScheduleCommand.register(dispatcher);
        dispatcher.register(CommandManager.literal("save-all").executes(context -> {
            server.save(false, false, true);
            System.out.println("Saved the game");
            return 1;
        }));
        dispatcher.register(CommandManager.literal("stop").executes(context -> {
            server.stop();
            return 1;
        }));
        ServerCommandSource console = new ServerCommandSource(server);
        System.out.println("Done! World: " + world);
        Thread consoleReader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> server.execute(() -> {
            try {
                dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, console);
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            }
        })));
        consoleReader.setDaemon(true);
        consoleReader.start();
        server.runServer();
    }
}
