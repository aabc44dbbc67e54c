// Stand-in for Minecraft (not served here): the world's saved properties.
package net.minecraft.world;

import net.minecraft.world.level.ServerWorldProperties;

public interface SaveProperties {
    ServerWorldProperties getMainWorldProperties();
}
