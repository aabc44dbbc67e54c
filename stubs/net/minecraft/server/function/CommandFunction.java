// Stand-in for Minecraft (not served here): a datapack function.
package net.minecraft.server.function;

public interface CommandFunction<T> {
}
