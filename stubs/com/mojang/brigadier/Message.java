// Stand-in for Brigadier (not served here): a message that a command or an error shows.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
