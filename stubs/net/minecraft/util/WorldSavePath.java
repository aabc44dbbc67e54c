// Stand-in for Minecraft (not served here): a path relative to the world folder.
package net.minecraft.util;

/**
 * Has none of the game's path constants.
 */
public class WorldSavePath {
    private final String relativePath;

    private WorldSavePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getRelativePath() {
        return relativePath;
    }
}
