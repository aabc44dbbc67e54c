// Stand-in for Minecraft (not served here): the translations of every loaded mod's
// assets/<id>/lang/en_us.json, as on a server with Fabric API.
package net.minecraft.util;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.Launcher;

public class Language {
    private static Language instance;
    private final Map<String, String> translations = new HashMap<>();

    private Language() {
        // Keys the game itself ships are not loaded; a later mod's same key wins.
        for (String id : Launcher.MOD_IDS) {
            try (InputStream in = Language.class.getResourceAsStream("/assets/" + id + "/lang/en_us.json")) {
                if (in != null)
                    JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** The key itself where there is no translation. */
    public String get(String key) {
        return translations.getOrDefault(key, key);
    }
}
