// Stand-in for Minecraft (not served here): a server on a world folder whose thread runs the tasks
// handed to it until it stops.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.util.WorldSavePath;
import net.minecraft.world.SaveProperties;
import net.minecraft.world.timer.Timer;

public class MinecraftServer {
    private final Path worldFolder;
    private final Timer<MinecraftServer> scheduledEvents = new Timer<>();
    private final Thread serverThread = Thread.currentThread();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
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

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean isOnThread() {
        return Thread.currentThread() == serverThread;
    }

    /** The server thread's loop: runs the tasks handed to it until the server stops, then shuts down. */
    public void runServer() throws InterruptedException {
        while (running) tasks.take().run();
        shutdown();
    }

    public void stop() {
        running = false;
    }

    public void shutdown() {
        save(false, true, true);
    }
}
