// Stand-in for Minecraft (not served here): chat text, here only plain strings.
package net.minecraft.text;

import com.mojang.brigadier.Message;

public interface Text extends Message {
    static Text of(String string) {
        return () -> string;
    }
}
