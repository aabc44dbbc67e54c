/*
 * Checks the mod's schedule rules in one JVM: the date-time forms
 * SerializableTimerTask.processTimeString accepts, how RealtimeSchedules.createSchedule ends or
 * keeps earlier schedules of a target, and that a task fired on another thread leaves its schedule
 * in the ServerBuffer until the server thread runs its queued work.
 */
package rege.rege.minecraftmod.rtschedules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.ZoneId;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Identifier;

import org.junit.jupiter.api.Test;

import rege.rege.minecraftmod.rtschedules.util.RealtimeSchedules;
import rege.rege.minecraftmod.rtschedules.util.SerializableTimerTask;
import rege.rege.minecraftmod.rtschedules.util.buffer.ServerBuffer;

class RulesTest {
    /**
     * Reads the epoch milliseconds back as a local time in the system zone, and fails with the
     * input as the message when processTimeString gives null.
     */
    static LocalDateTime parsed(String input) {
        Long millis = SerializableTimerTask.processTimeString(input);
        assertNotNull(millis, input);
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    @Test
    void timeStringForms() {
        // Forms without a year take the current one. A slash puts the day first and a dash puts
        // the month first, so "5/3" is 5 March and "05-03" is 3 May.
        int year = Year.now().getValue();
        assertEquals(LocalDateTime.of(year, 3, 5, 8, 30), parsed("5/3 08:30"));
        assertEquals(LocalDateTime.of(year, 5, 3, 8, 30), parsed("05-03 08:30"));
        assertEquals(LocalDateTime.of(year, 12, 31, 23, 59, 59), parsed("31/12 23:59:59"));
        assertEquals(LocalDateTime.of(year, 12, 31, 23, 59, 59), parsed("12-31 23:59:59"));
        assertEquals(LocalDateTime.of(2030, 1, 2, 3, 4), parsed("2030-01-02 03:04"));
        assertEquals(LocalDateTime.of(2030, 1, 2, 3, 4, 5), parsed("2/1/2030 03:04:05"));
        // Digits after the seconds are a decimal fraction, so ".5" is 500 ms and ".05" is 50 ms.
        assertEquals(LocalDateTime.of(2030, 1, 2, 3, 4, 5, 500_000_000), parsed("2030-01-02 03:04:05.5"));
        assertEquals(LocalDateTime.of(2030, 1, 2, 3, 4, 5, 50_000_000), parsed("2030-01-02 03:04:05.05"));
        // A time that cannot be read is expected to give null rather than throw.
        assertNull(SerializableTimerTask.processTimeString("25:00"));
    }

    @Test
    void replaceEndsTheEarlierSchedulesOfTheSameTargetAndAppendKeepsThem() throws InterruptedException {
        Identifier id = Identifier.of("test:replace");
        // The first argument picks one of two separate sets of schedules, and the last chooses
        // replace (true) over append (false). Each 2 ms sleep puts the next call at a later
        // millisecond than the one before.
        long first = RealtimeSchedules.createSchedule(false, id, false);
        Thread.sleep(2);
        long second = RealtimeSchedules.createSchedule(false, id, false);
        Long other = RealtimeSchedules.createSchedule(true, id, true);
        assertTrue(RealtimeSchedules.isAlive(false, id, first));
        assertTrue(RealtimeSchedules.isAlive(false, id, second));
        Thread.sleep(2);
        // The replace in the other set ended nothing here. This one, in the same set, ends both
        // first and second.
        Long third = RealtimeSchedules.createSchedule(false, id, true);
        assertFalse(RealtimeSchedules.isAlive(false, id, first));
        assertFalse(RealtimeSchedules.isAlive(false, id, second));
        assertTrue(RealtimeSchedules.isAlive(false, id, third));
        assertTrue(RealtimeSchedules.isAlive(true, id, other));
    }

    @Test
    void aTaskFiredOnATimerThreadRunsOnTheServerThread() throws InterruptedException {
        MinecraftServer server = new MinecraftServer(Path.of("world"));
        ServerBuffer buffer = new ServerBuffer();
        ServerBuffer.create(server, buffer);
        Thread timerThread = new Thread(new SerializableTimerTask(false, Identifier.of("test:thread"), 1000, server));
        timerThread.start();
        timerThread.join();
        assertEquals(1, buffer.schedules.size());
        // runServer works through the queue on this thread until the queued stop ends it. The
        // buffer is expected empty only then, not right after the timer thread's join.
        server.execute(server::stop);
        server.runServer();
        assertTrue(buffer.schedules.isEmpty());
    }
}
