// Stand-in for Minecraft (not served here): the tick-based scheduled events, of which the
// stand-in server runs none.
package net.minecraft.world.timer;

public class Timer<T> {
}
