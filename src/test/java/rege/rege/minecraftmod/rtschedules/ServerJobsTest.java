/*
 * End-to-end checks: each Console starts the server through the Launcher in a child JVM on a fresh
 * temporary world, types commands into its standard input and waits for texts in its merged
 * output. The save tests parse realtime-schedules.json, whose "schedules" object maps each
 * function or #tag target to an array of epoch milliseconds.
 */
package rege.rege.minecraftmod.rtschedules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the mod, typed at the console of the stand-in server, started as the README starts
 * it: the loader stand-in applies the mod's mixins with Mixin.
 */
class ServerJobsTest {
    /**
     * A fresh folder for each test. Both servers of the restart test share it, so the second reads
     * what the first saved.
     */
    @TempDir
    Path world;

    /** The server in a child process, its output read line by line. */
    static final class Console implements AutoCloseable {
        private final Process process;
        private final PrintWriter input;
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        Console(Path world) throws IOException {
            // These are relative paths, so the tests run from the project folder after the build
            // has written target/classpath. target/classes comes first, so its classes win over
            // the listed entries.
            String classPath = "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath")).trim();
            // The child uses the same JDK as the tests, and the world folder is its only argument.
            // Error output is merged so that it reaches the queue too.
            process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", classPath, "net.fabricmc.loader.Launcher", world.toString()).redirectErrorStream(true).start();
            input = new PrintWriter(process.getOutputStream(), true);
            // Drains the output as it comes, so the child never stalls on a full pipe. As a
            // daemon, this thread does not hold the test JVM open.
            Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(lines::add));
            reader.setDaemon(true);
            reader.start();
        }

        void send(String command) {
            input.println(command);
        }

        /** Reads lines until each text has been in one of them, in any order. */
        void await(String... texts) throws InterruptedException {
            // One line may satisfy several texts. Lines already read are gone from the queue, so a
            // later call sees only newer output. Twenty seconds with no new line fails the test.
            List<String> missing = new ArrayList<>(List.of(texts));
            while (!missing.isEmpty()) {
                String line = lines.poll(20, TimeUnit.SECONDS);
                if (line == null) fail("no line with: " + missing);
                missing.removeIf(line::contains);
            }
        }

        /**
         * Requires an orderly exit within 20 s. close kills whatever is left, including where a
         * test ends or fails without calling stop.
         */
        void stop() throws InterruptedException {
            send("stop");
            assertTrue(process.waitFor(20, TimeUnit.SECONDS));
        }

        @Override
        public void close() {
            process.destroyForcibly();
        }
    }

    /**
     * Quoted because the time holds a space, and the string argument reads quoted text as one
     * value. No fraction of a second is written.
     */
    static String at(LocalDateTime time) {
        return '"' + time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + '"';
    }

    static long millis(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    JsonObject savedSchedules() throws IOException {
        return JsonParser.parseString(Files.readString(world.resolve("realtime-schedules.json"))).getAsJsonObject().getAsJsonObject("schedules");
    }

    @Test
    void delayRunsTheFunctionAfterIt() throws Exception {
        try (Console console = new Console(world)) {
            console.send("schedule function demo:hello realtime 1 s");
            console.await("Scheduled function demo:hello in 1000 ms");
            // Taken after the confirmation has been read, when part of the second may already have
            // passed, hence a 500 ms bound rather than 1000.
            long scheduled = System.currentTimeMillis();
            console.await("Running function demo:hello");
            assertTrue(System.currentTimeMillis() - scheduled >= 500);
            // One hour is 60 × 60 × 1000 = 3600000 ms. It is not awaited, and stop ends the server
            // with it still pending.
            console.send("schedule function demo:hello realtime 1 h");
            console.await("Scheduled function demo:hello in 3600000 ms");
            console.stop();
        }
    }

    @Test
    void absoluteTimeRunsThenAndAWrongFormIsRefused() throws Exception {
        try (Console console = new Console(world)) {
            console.send("schedule function demo:hello realtime at nonsense");
            console.await("Unknown time format: nonsense");
            LocalDateTime time = LocalDateTime.now().plusSeconds(2).truncatedTo(ChronoUnit.SECONDS);
            console.send("schedule function demo:hello realtime at " + at(time));
            console.await("Scheduled function demo:hello at");
            console.await("Running function demo:hello");
            assertTrue(System.currentTimeMillis() >= millis(time));
        }
    }

    @Test
    void saveWritesPendingSchedulesAndARestartRunsThem() throws Exception {
        LocalDateTime time = LocalDateTime.now().plusSeconds(3).truncatedTo(ChronoUnit.SECONDS);
        try (Console console = new Console(world)) {
            console.send("save-all");
            console.await("Saved the game");
            // With nothing scheduled yet, the save writes no file. After the schedule has run, the
            // final save still leaves a file, with an empty schedules object.
            assertFalse(Files.exists(world.resolve("realtime-schedules.json")));
            console.send("schedule function demo:later realtime at " + at(time));
            console.send("save-all");
            console.await("Saved the game");
            assertEquals(millis(time), savedSchedules().getAsJsonArray("demo:later").get(0).getAsLong());
            console.stop();
        }
        try (Console console = new Console(world)) {
            // No command is typed here: the second server runs the time it restored from the file.
            console.await("Running function demo:later");
            console.send("save-all");
            console.await("Saved the game");
            assertEquals(0, savedSchedules().size());
        }
    }

    @Test
    void replaceDropsTheEarlierSavedTimesAndAppendKeepsThem() throws Exception {
        LocalDateTime time = LocalDateTime.now().plusHours(1).truncatedTo(ChronoUnit.SECONDS);
        try (Console console = new Console(world)) {
            console.send("schedule function #demo:tag realtime at " + at(time));
            // The times are an hour ahead, so none fire during the test. The first command, with
            // no keyword, and this appending one keep both times; the replace below keeps only its
            // own.
            console.send("schedule function #demo:tag realtime at " + at(time.plusMinutes(1)) + " append");
            console.send("save-all");
            console.await("Saved the game");
            assertEquals(2, savedSchedules().getAsJsonArray("#demo:tag").size());
            console.send("schedule function #demo:tag realtime at " + at(time.plusMinutes(2)) + " replace");
            console.send("save-all");
            console.await("Saved the game");
            JsonArray times = savedSchedules().getAsJsonArray("#demo:tag");
            assertEquals(1, times.size());
            assertEquals(millis(time.plusMinutes(2)), times.get(0).getAsLong());
            console.stop();
        }
    }

    @Test
    void restoresAPreparedFileSkippingWhatIsNotASchedule() throws Exception {
        Files.writeString(world.resolve("realtime-schedules.json"),
                "{\"schedules\": {\"#demo:tag\": [1000, 9999999999999], \"Bad Key!\": [1000], \"demo:f\": [\"x\", 2000]}}");
        try (Console console = new Console(world)) {
            console.await("Running function tag #demo:tag", "Bad Key!", "Running function demo:f", "Done!");
            console.stop();
        }
    }
}
