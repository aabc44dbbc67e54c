/*
 * Persists realtime schedules for each world in realtime-schedules.json inside the save folder.
 * Each new server gets a fresh ServerBuffer, and stored timestamps are requeued on its timer as
 * SerializableTimerTasks. Each save writes the buffer's schedules map back out, and shutdown
 * cancels the timer. The file holds {"schedules": {"ns:path": [millis, ...], "#ns:tag": [...]}},
 * and a leading # marks a function tag on both read and write.
 */
package rege.rege.minecraftmod.rtschedules.mixin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Identifier;

import org.apache.commons.lang3.tuple.Pair;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import rege.rege.minecraftmod.rtschedules.RtSchedulesMain;
import rege.rege.minecraftmod.rtschedules.util.SerializableTimerTask;
import rege.rege.minecraftmod.rtschedules.util.buffer.ServerBuffer;

@Mixin(MinecraftServer.class)
public abstract class SaveConfigMixin {
    @Inject(at = @At(value = "RETURN"), method = "<init>", remap = false)
    @SuppressWarnings("all")
    private void createServerBuffer(CallbackInfo info) throws IOException {
        MinecraftServer server = (MinecraftServer) (Object) this;
        ServerBuffer buffer = new ServerBuffer();
        // The buffer is registered before any file checks, so it exists even when no config file
        // is found.
        ServerBuffer.create(server, buffer);
        File file = RtSchedulesMain.getSavePath(server, RtSchedulesMain.CONFIG_FILE_NAME).toFile();
        // A missing file, or a directory at that path, means there is nothing to restore.
        if (!file.isFile()) return;

        JsonElement element = JsonNull.INSTANCE;
        try (FileReader reader = new FileReader(file)) {
            // A syntax error is only logged. The element stays JsonNull, so the object check below
            // also warns and returns. An IOException from reading leaves the method.
            element = new JsonParser().parse(reader);
        } catch (JsonSyntaxException e) {
            RtSchedulesMain.LOGGER.log(Level.WARNING, "Cannot resolve the content of " + RtSchedulesMain.CONFIG_FILE_NAME, e);
        }
        if (!element.isJsonObject()) {
            RtSchedulesMain.LOGGER.warning("Cannot recognize the content of " + RtSchedulesMain.CONFIG_FILE_NAME + ": " + element);
            return;
        }
        JsonObject json = element.getAsJsonObject();

        // A missing schedules entry, or one that is not an object, is skipped without a log.
        if (!json.has("schedules") || !json.get("schedules").isJsonObject()) return;
        JsonObject schedulesJson = json.getAsJsonObject("schedules");
        // The server's timer runs every restored task.
        Timer timer = buffer.timer;
        for (Map.Entry<String, JsonElement> entry : schedulesJson.entrySet()) {
            String key = entry.getKey();
            JsonElement list = entry.getValue();
            if (!list.isJsonArray()) continue;

            boolean isTag = false;
            Identifier iden = null;

            // A key starting with # names a tag, and the # is stripped before parsing. A key that
            // fails to parse is logged and its list is skipped.
            if (key.startsWith("#")) {
                isTag = true;
                try {
                    iden = RtSchedulesMain.identifier(key.substring(1));
                } catch (RuntimeException e) {
                    RtSchedulesMain.LOGGER.warning(e.toString());
                }
            } else
                try {
                    iden = RtSchedulesMain.identifier(key);
                } catch (RuntimeException e) {
                    RtSchedulesMain.LOGGER.warning(e.toString());
                }

            if (iden == null) continue;

            JsonArray arr = list.getAsJsonArray(); // 注意：JsonArray为Iterable，而非List
            for (JsonElement el : arr) {
                // Non-numeric entries are skipped. Each number is read as epoch millis and queued
                // for that time, so a timestamp already past runs as soon as the timer reaches it.
                if (!el.isJsonPrimitive() || !el.getAsJsonPrimitive().isNumber()) continue;
                long timestamp = el.getAsLong();
                timer.schedule(new SerializableTimerTask(isTag, iden, timestamp, server), new Date(timestamp));
            }
        }
    }

    /**
     * Runs after every save, creating and registering a buffer if none exists, and rewrites the
     * whole file from the buffer's schedules map.
     */
    @Inject(at = @At(value = "RETURN"), method = "save")
    @SuppressWarnings("all")
    private void saveConfig(boolean suppressLogs, boolean flush, boolean force, CallbackInfoReturnable<Boolean> info) {
        MinecraftServer server = (MinecraftServer) (Object) this;
        ServerBuffer buffer;
        if (ServerBuffer.has(server))
            buffer = ServerBuffer.get(server);
        else {
            buffer = new ServerBuffer();
            ServerBuffer.create(server, buffer);
        }
        File file = RtSchedulesMain.getSavePath(server, RtSchedulesMain.CONFIG_FILE_NAME).toFile();
        // Writing is skipped only when there is nothing to store and no file exists yet. An
        // existing file is overwritten even with an empty map, so cleared schedules are also
        // cleared on disk.
        if (buffer.schedules.isEmpty() && !file.exists()) return;
        try (FileWriter writer = new FileWriter(file)) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonObject root = new JsonObject();

            JsonObject schedulesJson = new JsonObject();
            for (Map.Entry<Pair<Boolean, Identifier>, ArrayList<Long>> entry : buffer.schedules.entrySet()) {
                JsonArray arr = new JsonArray();
                for (Long timestamp : entry.getValue())
                    arr.add(timestamp);
                Pair<Boolean, Identifier> key = entry.getKey();
                // Tag keys get the # prefix that the loader strips.
                schedulesJson.add(key.getLeft() ? "#" + key.getRight().toString() : key.getRight().toString(), arr);
            }
            root.add("schedules", schedulesJson);

            writer.write(gson.toJson(root));
            writer.close();

            if (!suppressLogs) RtSchedulesMain.LOGGER.info("Saving " + RtSchedulesMain.CONFIG_FILE_NAME);
        } catch (IOException e) {
            // Write failures are logged rather than thrown, so the game's save call still returns
            // normally.
            RtSchedulesMain.LOGGER.log(Level.SEVERE, "Exception closing the level", e);
        }
    }

    /**
     * Ends the server's timer thread and drops its pending tasks when the server shuts down.
     */
    @Inject(at = @At(value = "RETURN"), method = "shutdown")
    private void cancelTimer(CallbackInfo info) {
        // Uses the buffer registered by createServerBuffer; once cancelled, the timer no longer
        // accepts tasks.
        ServerBuffer.get((MinecraftServer) (Object) this).timer.cancel();
    }
}
