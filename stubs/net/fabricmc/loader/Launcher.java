// Stand-in for Fabric Loader (not served here): reads each fabric.mod.json on the class path,
// applies the mods' mixin configs with the real Mixin and MixinExtras while it loads the game's
// and the mods' classes, calls the mods' `main` entrypoints and starts the stand-in server.
// Run as: java -cp <class path> net.fabricmc.loader.Launcher [world folder]
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class Launcher extends ClassLoader {
    /** The ids of the loaded mods. */
    public static final List<String> MOD_IDS = new ArrayList<>();
    /** Loaded by the parent: the JDK, Mixin, MixinExtras, ASM, Gson, Guava and this loader. */
    private static final String[] PARENT_PACKAGES = {"java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "com.llamalad7.mixinextras.",
            "org.objectweb.asm.", "com.google.gson.", "com.google.common.", "net.fabricmc."};
    static final Launcher LOADER = new Launcher();
    private static IMixinTransformer transformer;

    private Launcher() {
        super(Launcher.class.getClassLoader());
    }

    static byte[] readClass(String name) throws IOException {
        try (InputStream in = getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** Every other class is read from the class path and handed to Mixin's transformer, which also makes the classes that mixins add. */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_PACKAGES)
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try {
                    bytes = transformer.transformClassBytes(name, name, readClass(name));
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null) throw new ClassNotFoundException(name);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    public static void main(String[] args) throws Exception {
        MixinBootstrap.init();
        transformer = MixinService.transformerFactory.createTransformer();
        MixinExtrasBootstrap.init();
        List<String> entrypoints = new ArrayList<>();
        // Mods load in class path order with no dependency or version checks, unlike Fabric
        // Loader.
        for (URL url : Collections.list(getSystemResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                MOD_IDS.add(mod.get("id").getAsString());
                if (mod.has("mixins"))
                    for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
                if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has("main"))
                    for (JsonElement main : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) entrypoints.add(main.getAsString());
            }
        }
        MixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        for (String entrypoint : entrypoints)
            ((ModInitializer) LOADER.loadClass(entrypoint).getConstructor().newInstance()).onInitialize();
        LOADER.loadClass("net.minecraft.server.Main").getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
