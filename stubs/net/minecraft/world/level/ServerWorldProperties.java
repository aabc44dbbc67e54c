// Stand-in for Minecraft (not served here): the overworld's properties.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.timer.Timer;

public interface ServerWorldProperties {
    Timer<MinecraftServer> getScheduledEvents();
}
