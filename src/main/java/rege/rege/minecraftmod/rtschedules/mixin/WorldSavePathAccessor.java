/*
 * A Mixin invoker exposes WorldSavePath's constructor to getSavePath, and Mixin replaces the
 * throwing body.
 */
package rege.rege.minecraftmod.rtschedules.mixin;

import net.minecraft.util.WorldSavePath;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(WorldSavePath.class)
public interface WorldSavePathAccessor {
    @Invoker("<init>")
    static WorldSavePath init(String relativePath) {
        throw new AssertionError();
    }
}
