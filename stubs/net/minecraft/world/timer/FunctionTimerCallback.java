// Stand-in for Minecraft (not served here): the stand-in server has no functions, so running one
// prints its id.
package net.minecraft.world.timer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Identifier;

public class FunctionTimerCallback implements TimerCallback<MinecraftServer> {
    private final Identifier name;

    public FunctionTimerCallback(Identifier name) {
        this.name = name;
    }

    @Override
    public void call(MinecraftServer server, Timer<MinecraftServer> events, long time) {
        System.out.println("Running function " + name);
    }
}
