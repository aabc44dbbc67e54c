// Stand-in for Brigadier (not served here): the console of the stand-in server completes nothing.
package com.mojang.brigadier.suggestion;

public interface SuggestionProvider<S> {
}
