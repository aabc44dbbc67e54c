// Stand-in for Minecraft (not served here): the console, whose feedback goes to standard output.
package net.minecraft.server.command;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.text.Text;

public class ServerCommandSource {
    private final MinecraftServer server;

    public ServerCommandSource(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * broadcastToOps is ignored; the game also tells online operators.
     */
    public void sendFeedback(Supplier<Text> feedbackSupplier, boolean broadcastToOps) {
        System.out.println(feedbackSupplier.get().getString());
    }
}
