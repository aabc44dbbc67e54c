/*
 * Adds a realtime branch to the vanilla schedule command that runs a function or function tag
 * after a wall-clock delay or at a given wall-clock time, using the server's java.util.Timer
 * instead of game ticks. The branch hangs under the function argument: schedule function
 * <function> realtime <magnitude> <unit> [append|replace], or ... realtime at <time>
 * [append|replace]. Delays go to executeTimer and absolute times to executeSerializable. Both read
 * the function-or-tag pair from the "function" argument through CommandHelper and report back
 * through translated feedback.
 */
package rege.rege.minecraftmod.rtschedules.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.minecraft.command.argument.CommandFunctionArgumentType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.command.CommandManager;
import net.minecraft.server.command.ScheduleCommand;
import net.minecraft.server.command.ServerCommandSource;
import net.minecraft.util.Identifier;
import net.minecraft.world.timer.FunctionTagTimerCallback;
import net.minecraft.world.timer.FunctionTimerCallback;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import rege.rege.minecraftmod.rtschedules.RtSchedulesMain;
import rege.rege.minecraftmod.rtschedules.util.CommandHelper;
import rege.rege.minecraftmod.rtschedules.util.RealtimeSchedules;
import rege.rege.minecraftmod.rtschedules.util.SerializableTimerTask;
import rege.rege.minecraftmod.rtschedules.util.buffer.ServerBuffer;

@Mixin(ScheduleCommand.class)
public abstract class AddRealtimeArgumentsMixin {
    /**
     * Receives the builder returned by the first suggests(...) call in ScheduleCommand.register
     * and returns it with the realtime subtree appended, so the vanilla node keeps its own
     * children and gains this one.
     */
    @ModifyExpressionValue(method = "register", at = @At(value = "INVOKE", target = "Lcom/mojang/brigadier/builder/RequiredArgumentBuilder;suggests(Lcom/mojang/brigadier/suggestion/SuggestionProvider;)Lcom/mojang/brigadier/builder/RequiredArgumentBuilder;", ordinal = 0, remap = false))
    private static RequiredArgumentBuilder<ServerCommandSource, CommandFunctionArgumentType.FunctionArgument> addRealtimeBranch(RequiredArgumentBuilder<ServerCommandSource, CommandFunctionArgumentType.FunctionArgument> original) {
        //                原始 → 添加参数
        return original.then(CommandManager.literal("realtime")
                .then(CommandManager.argument("magnitude", DoubleArgumentType.doubleArg(0))
                        .then(CommandManager.literal("ms").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) DoubleArgumentType.getDouble(context, "magnitude"), true))
                                .then(CommandManager.literal("append").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) DoubleArgumentType.getDouble(context, "magnitude"), false)))
                                .then(CommandManager.literal("replace").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) DoubleArgumentType.getDouble(context, "magnitude"), true)))
                        )
                        .then(CommandManager.literal("s").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 1000), true))
                                .then(CommandManager.literal("append").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 1000), false)))
                                .then(CommandManager.literal("replace").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 1000), true)))
                        )
                        .then(CommandManager.literal("min").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 60000), true))
                                .then(CommandManager.literal("append").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 60000), false)))
                                .then(CommandManager.literal("replace").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 60000), true)))
                        )
                        .then(CommandManager.literal("h").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 3600000), true))
                                .then(CommandManager.literal("append").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 3600000), false)))
                                .then(CommandManager.literal("replace").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 3600000), true)))
                        )
                        .then(CommandManager.literal("d").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 86400000), true))
                                .then(CommandManager.literal("append").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 86400000), false)))
                                .then(CommandManager.literal("replace").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 86400000), true)))
                        )
                        .then(CommandManager.literal("a").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 3.15576E10), true))
                                .then(CommandManager.literal("append").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 3.15576E10), false)))
                                .then(CommandManager.literal("replace").executes(context -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long) (DoubleArgumentType.getDouble(context, "magnitude") * 3.15576E10), true)))
                        )
                )
                .then(CommandManager.literal("at")
                        .then(CommandManager.argument("time", StringArgumentType.string())
                                .executes(context -> executeSerializable(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), StringArgumentType.getString(context, "time"), true))
                                .then(CommandManager.literal("append").executes(context -> executeSerializable(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), StringArgumentType.getString(context, "time"), false)))
                                .then(CommandManager.literal("replace").executes(context -> executeSerializable(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), StringArgumentType.getString(context, "time"), true)))
                        )
                )
        );
    }

    /**
     * Queues a one-shot task on the server's timer that fires after millisecs, then reports it.
     * The task registers its schedule with RealtimeSchedules while the object is being built,
     * before timer.schedule runs, and keeps the returned stamp to check with isAlive when it
     * fires.
     */
    private static int executeTimer(ServerCommandSource source, Pair<@NotNull Boolean, Identifier> function, long millisecs, boolean replace) {
        boolean isTagged = function.getLeft();
        Identifier functionId = function.getRight();
        // The server's timer, cancelled when it shuts down.
        Timer timer = ServerBuffer.get(source.getServer()).timer;
        timer.schedule(new TimerTask() {
            public final ServerCommandSource serverSource = source;
            public final boolean isTag = isTagged;
            public final Identifier iden = functionId;
            // Evaluated once, when the task is created, with replace passed through. A null result
            // makes run() return without calling the function.
            public final @Nullable Long spawnedMilli = RealtimeSchedules.createSchedule(isTag, iden, replace);

            @Override
            public void run() {
                MinecraftServer server = serverSource.getServer();
                // A timer thread hands the task to the server thread, which owns the schedules
                // and runs functions.
                if (!server.isOnThread()) {
                    // Re-posts this same task to the server's executor; the second run() happens
                    // on the server thread and passes this check.
                    server.execute(this);
                    return;
                }
                // Skips the call when no stamp was obtained or when isAlive no longer accepts this
                // stamp for the function.
                if (spawnedMilli == null || !RealtimeSchedules.isAlive(isTag, iden, spawnedMilli))
                    return;
                // A task that fires after the server has stopped running does nothing.
                if (server.isRunning()) {
                    net.minecraft.world.timer.Timer<MinecraftServer> worldTimer = null;
                    try {
                        // The world's scheduled-event timer is handed to the callback when it can
                        // be reached; if this chain cannot be linked, the callback gets null.
                        worldTimer = server.getSaveProperties().getMainWorldProperties().getScheduledEvents();
                    } catch (LinkageError ignored) {}
                    (isTag ? new FunctionTagTimerCallback(iden) : new FunctionTimerCallback(iden)).call(server, worldTimer, -1L);
                }
            }
        }, millisecs);
        // The translation's placeholders are filled with the function id and the delay in ms.
        CommandHelper.sendFeedback(source, RtSchedulesMain.literalText(RtSchedulesMain.translate(isTagged ? "commands.schedule.created.tag.realtime" : "commands.schedule.created.function.realtime", functionId, millisecs)), true);
        // The result is the delay cast to int, which keeps only its low 32 bits. 1 d (86,400,000)
        // fits, but 30 d (2,592,000,000) comes back negative.
        return (int) millisecs;
    }

    /**
     * Queues a SerializableTimerTask for an absolute time. processTimeString turns the string into
     * epoch milliseconds, and a null result is rejected with WRONG_FORMAT carrying the original
     * string.
     */
    private static int executeSerializable(ServerCommandSource source, Pair<@NotNull Boolean, Identifier> function, String time, boolean replace) throws CommandSyntaxException {
        Long timeMillis = SerializableTimerTask.processTimeString(time);
        if (timeMillis == null)
            throw SerializableTimerTask.WRONG_FORMAT.create(time);
        MinecraftServer server = source.getServer();
        boolean isTagged = function.getLeft();
        Identifier functionId = function.getRight();
        if (replace) {
            // With replace, the whole entry for this function or tag is dropped from the server's
            // schedules map before the new task is queued; append leaves it.
            ServerBuffer.get(server).schedules.remove(Pair.of(isTagged, functionId));
        }
        Timer timer = ServerBuffer.get(server).timer;
        // java.util.Timer runs a task at once if its Date is already in the past.
        timer.schedule(new SerializableTimerTask(isTagged, functionId, timeMillis, server), new Date(timeMillis));
        CommandHelper.sendFeedback(source, RtSchedulesMain.literalText(RtSchedulesMain.translate(isTagged ? "commands.schedule.created.tag.realtime.time" : "commands.schedule.created.function.realtime.time", functionId, time)), true);
        // The result is the epoch millis truncated to int, so it holds the low 32 bits of the
        // timestamp, not the time remaining.
        return timeMillis.intValue();
    }
}
