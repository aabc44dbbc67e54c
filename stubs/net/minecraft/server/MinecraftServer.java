// Stand-in for Minecraft (not served here): a server on a world folder that runs until it stops.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.util.WorldSavePath;
import net.minecraft.world.SaveProperties;
import net.minecraft.world.timer.Timer;

public class MinecraftServer {
    private final Path worldFolder;
    private final Timer<MinecraftServer> scheduledEvents = new Timer<>();
    private volatile boolean running;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.running = true;
    }

    public Path getSavePath(WorldSavePath worldSavePath) {
        return worldFolder.resolve(worldSavePath.getRelativePath());
    }

    public boolean isRunning() {
        return running;
    }

    public SaveProperties getSaveProperties() {
        return () -> () -> scheduledEvents;
    }

    /** The stand-in has no world data of its own to write. */
    public boolean save(boolean suppressLogs, boolean flush, boolean force) {
        return true;
    }

    public void stop() {
        save(false, true, true);
        running = false;
    }
}
