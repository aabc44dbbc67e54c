// Stand-in for Minecraft (not served here): the server's translations.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;

public class Language {
    private static Language instance;
    private final Map<String, String> translations = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** The key itself where there is no translation. */
    public String get(String key) {
        return translations.getOrDefault(key, key);
    }
}
