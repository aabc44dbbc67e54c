// Stand-in for Minecraft (not served here): named only by a reflective fallback of the mod.
package net.minecraft.world.level.storage;

public class LevelStorage {
}
