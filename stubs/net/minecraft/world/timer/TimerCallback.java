// Stand-in for Minecraft (not served here): what a scheduled event does when it is due.
package net.minecraft.world.timer;

public interface TimerCallback<T> {
    void call(T server, Timer<T> events, long time);
}
