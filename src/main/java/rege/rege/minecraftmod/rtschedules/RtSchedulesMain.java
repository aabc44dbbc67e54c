/*
 * Holds the mod's logger, version constants and config file name, plus static helpers for text,
 * translations, save paths and identifiers. Each helper makes the direct game call first. If that
 * call cannot be linked against the running game (a LinkageError), it retries through reflection
 * on alternative names and wraps the last reflective failure in a RuntimeException.
 */
package rege.rege.minecraftmod.rtschedules;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.logging.Logger;

import net.fabricmc.api.ModInitializer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.text.Text;
import net.minecraft.util.Identifier;
import net.minecraft.util.Language;
import net.minecraft.util.WorldSavePath;
import net.minecraft.world.level.storage.LevelStorage;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

import rege.rege.minecraftmod.rtschedules.mixin.WorldSavePathAccessor;

public class RtSchedulesMain implements ModInitializer {
    public static final Logger LOGGER = Logger.getLogger(RtSchedulesMain.class.getName());

    public static final long ITERATION_NUMBER = 1L;

    public static final short VER_MAJOR = 0;
    public static final short VER_MINOR = 0;
    public static final int VER_MICRO = 1;
    public static final char VER_DEV_STATE = 'f';
    public static final byte VER_DEV_REVISION = 0;
    /**
     * Only major, minor and micro are formatted, so 0, 0, 1 gives "0.0.1"; the dev state and the
     * revision are left out.
     */
    public static final String VER_STRING = String.format("%d.%d.%d", VER_MAJOR, VER_MINOR, VER_MICRO);
    public static final String CONFIG_FILE_NAME = "realtime-schedules.json";

    /**
     * Falls back to the public String constructor of net.minecraft.class_2585 when Text.of cannot
     * be linked.
     */
    public static Text literalText(String content) {
        try {
            return Text.of(content);
        } catch (LinkageError error) {
            try {
                return (Text) Class.forName("net.minecraft.class_2585").getConstructor(String.class).newInstance(content);
            } catch (ClassNotFoundException | InvocationTargetException | InstantiationException | IllegalAccessException | NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Formats the Language entry for key with objects, so an entry "%s in %s ms" with (id, 500)
     * gives the id and 500 in place. On a LinkageError it tries method_4679, method_10520, get and
     * translate reflectively, in that order, and moves on whenever one is missing or fails.
     */
    public static String translate(String key, Object... objects) {
        Language language = Language.getInstance();
        try {
            return String.format(language.get(key), objects);
        } catch (LinkageError e) {
            try {
                return String.format((String) Language.class.getMethod("method_4679", String.class).invoke(language, key), objects);
            } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException ex) {
                try {
                    return String.format((String) Language.class.getMethod("method_10520", String.class).invoke(language, key), objects);
                } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException err) {
                    try {
                        return String.format((String) Language.class.getMethod("get", String.class).invoke(language, key), objects);
                    } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException exception) {
                        try {
                            return String.format((String) Language.class.getMethod("translate", String.class).invoke(language, key), objects);
                        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException exc) {
                            throw new RuntimeException(exc);
                        }
                    }
                }
            }
        }
    }

    public static Path getSavePath(@NotNull MinecraftServer server, String relativePath) {
        try {
            // Loading the class here makes a missing WorldSavePath raise its LinkageError before
            // the accessor is used, which routes control to the fallbacks.
            WorldSavePath.class.getName();
            return server.getSavePath(WorldSavePathAccessor.init(relativePath));
        } catch (LinkageError error) {
            try {
                // Calls method_239 on the server's method_3781 result, passing its method_3865
                // result and relativePath, then turns the File into a Path. If that fails,
                // resolveFile with getLevelStorage and getLevelName is tried next.
                return ((File) LevelStorage.class.getMethod("method_239", String.class, String.class).invoke(
                        MinecraftServer.class.getMethod("method_3781").invoke(server), MinecraftServer.class.getMethod("method_3865").invoke(server), relativePath)).toPath();
            } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
                try {
                    return ((File) LevelStorage.class.getMethod("resolveFile", String.class, String.class).invoke(
                            MinecraftServer.class.getMethod("getLevelStorage").invoke(server), MinecraftServer.class.getMethod("getLevelName").invoke(server), relativePath)).toPath();
                } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * Falls back to the public String constructor when Identifier.of cannot be linked. Any
     * fallback failure, a RuntimeException from the constructor included, is rethrown wrapped, and
     * the config loader catches it per key.
     */
    public static Identifier identifier(@NotNull String str) {
        try {
            return Identifier.of(str);
        } catch (LinkageError error) {
            try {
                return Identifier.class.getConstructor(String.class).newInstance(str);
            } catch (InvocationTargetException | InstantiationException | IllegalAccessException | NoSuchMethodException | RuntimeException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Empty: the mod does no work at initialization.
     */
    @Contract(pure = true)
    @Override
    public void onInitialize() {}
}
