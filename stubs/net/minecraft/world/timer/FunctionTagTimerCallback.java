// Stand-in for Minecraft (not served here): the stand-in server has no function tags, so running
// one prints its #id.
package net.minecraft.world.timer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Identifier;

public class FunctionTagTimerCallback implements TimerCallback<MinecraftServer> {
    private final Identifier name;

    public FunctionTagTimerCallback(Identifier name) {
        this.name = name;
    }

    @Override
    public void call(MinecraftServer server, Timer<MinecraftServer> events, long time) {
        System.out.println("Running function tag #" + name);
    }
}
