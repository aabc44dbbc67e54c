/*
 * Turns user-written wall-clock times into epoch milliseconds and defines a java.util.TimerTask
 * that runs a function or a function tag when it fires. Building a task appends its time to the
 * ServerBuffer schedules list under its (isTag, identifier) key. run consumes that one entry and
 * then invokes the callback on the server thread. A task whose entry is gone by then does nothing,
 * so the shared buffer list decides which tasks still count.
 */
package rege.rege.minecraftmod.rtschedules.util;

import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Identifier;
import net.minecraft.world.timer.FunctionTagTimerCallback;
import net.minecraft.world.timer.FunctionTimerCallback;
import net.minecraft.world.timer.Timer;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rege.rege.minecraftmod.rtschedules.RtSchedulesMain;
import rege.rege.minecraftmod.rtschedules.util.buffer.ServerBuffer;

public class SerializableTimerTask extends TimerTask {
	
	/**
	 * Hours accept 00 to 24 and minutes and seconds 00 to 59. The dash forms need two-digit month
	 * and day in month-first order. The slash forms put the day first and may drop leading zeros.
	 */
	public static final Pattern HH_MM = Pattern.compile("^([01][0-9]|2[0-4]):([0-5][0-9])$");
	public static final Pattern HH_MM_SS = Pattern.compile("^([01][0-9]|2[0-4]):([0-5][0-9]):([0-5][0-9])$");
	
	public static final Pattern MM_DD_HH_MM = Pattern.compile("^(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[01]) ([01][0-9]|2[0-4]):([0-5][0-9])$");
	public static final Pattern D_M_HH_MM = Pattern.compile("^(0?[1-9]|[1-2][0-9]|3[01])/(0?[1-9]|1[0-2]) ([01][0-9]|2[0-4]):([0-5][0-9])$");
	public static final Pattern MM_DD_HH_MM_SS = Pattern.compile("^(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[01]) ([01][0-9]|2[0-4]):([0-5][0-9]):([0-5][0-9])$");
	public static final Pattern D_M_HH_MM_SS = Pattern.compile("^(0?[1-9]|[1-2][0-9]|3[01])/(0?[1-9]|1[0-2]) ([01][0-9]|2[0-4]):([0-5][0-9]):([0-5][0-9])$");
	
	public static final Pattern YYYY_MM_DD_HH_MM = Pattern.compile("^([0-9][0-9][0-9][0-9])-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[01]) ([01][0-9]|2[0-4]):([0-5][0-9])$");
	public static final Pattern D_M_YYYY_HH_MM = Pattern.compile("^(0?[1-9]|[1-2][0-9]|3[01])/(0?[1-9]|1[0-2])/([0-9][0-9][0-9][0-9]) ([01][0-9]|2[0-4]):([0-5][0-9])$");
	public static final Pattern YYYY_MM_DD_HH_MM_SS = Pattern.compile("^([0-9][0-9][0-9][0-9])-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[01]) ([01][0-9]|2[0-4]):([0-5][0-9]):([0-5][0-9])$");
	public static final Pattern D_M_YYYY_HH_MM_SS = Pattern.compile("^(0?[1-9]|[1-2][0-9]|3[01])/(0?[1-9]|1[0-2])/([0-9][0-9][0-9][0-9]) ([01][0-9]|2[0-4]):([0-5][0-9]):([0-5][0-9])$");
	
	/**
	 * Only this form takes a fraction of one to three digits after the seconds.
	 */
	public static final Pattern YYYY_MM_DD_HH_MM_SS_SSS = Pattern.compile("^([0-9][0-9][0-9][0-9])-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[01]) ([01][0-9]|2[0-4]):([0-5][0-9]):([0-5][0-9])\\.([0-9][0-9]?[0-9]?)$");
	
	/**
	 * Builds a translated message with the rejected input as its parameter.
	 */
	public static final DynamicCommandExceptionType WRONG_FORMAT = new DynamicCommandExceptionType(param -> RtSchedulesMain.literalText(RtSchedulesMain.translate("commands.schedule.wrong_format.realtime", param)));
	
	/**
	 * Tries each anchored pattern in turn and returns at the first match, or null if none match.
	 * Fields a pattern lacks keep the current local date and time from Calendar.getInstance(). For
	 * example, "07:30" gives today at 07:30:00.000 even if that moment has already passed. The
	 * default Calendar is lenient, so "24:00" rolls to 00:00 the next day and day 31 of a 30-day
	 * month rolls into the next month.
	 */
	@Nullable
	public static Long processTimeString(@NotNull String inputString) {
		Matcher m = HH_MM.matcher(inputString);
		if (m.find()) {
			Calendar c = Calendar.getInstance();
			// Byte parsing is enough because every captured hour, minute or second is at most 59.
			c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(1)));
			c.set(Calendar.MINUTE, Byte.parseByte(m.group(2)));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			return c.getTimeInMillis();
		}
		
		m = HH_MM_SS.matcher(inputString);
		if (m.find()) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(1)));
			c.set(Calendar.MINUTE, Byte.parseByte(m.group(2)));
			c.set(Calendar.SECOND, Byte.parseByte(m.group(3)));
			c.set(Calendar.MILLISECOND, 0);
			
			return c.getTimeInMillis();
		}
		
		m = MM_DD_HH_MM.matcher(inputString);
		if (m.find()) {
			Calendar c = Calendar.getInstance();
			// Calendar months start at zero, so "03" becomes 2, which is March.
			c.set(Calendar.MONTH, Byte.parseByte(m.group(1)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Byte.parseByte(m.group(2)));
			c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(3)));
			c.set(Calendar.MINUTE, Byte.parseByte(m.group(4)));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			return c.getTimeInMillis();
		}
		
		m = D_M_HH_MM.matcher(inputString);
		if (m.find()) {
			Calendar c = Calendar.getInstance();
			// In the slash forms the day is group 1 and the month is group 2, the reverse of the
			// dash forms.
			c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Byte.parseByte(m.group(1)));
			c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(3)));
			c.set(Calendar.MINUTE, Byte.parseByte(m.group(4)));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			return c.getTimeInMillis();
		}
		
		m = MM_DD_HH_MM_SS.matcher(inputString);
		if (m.find()) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.MONTH, Byte.parseByte(m.group(1)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Byte.parseByte(m.group(2)));
			c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(3)));
			c.set(Calendar.MINUTE, Byte.parseByte(m.group(4)));
			c.set(Calendar.SECOND, Byte.parseByte(m.group(5)));
			c.set(Calendar.MILLISECOND, 0);
			
			return c.getTimeInMillis();
		}
		
		m = D_M_HH_MM_SS.matcher(inputString);
		if (m.find()) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Byte.parseByte(m.group(1)));
			c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(3)));
			c.set(Calendar.MINUTE, Byte.parseByte(m.group(4)));
			c.set(Calendar.SECOND, Byte.parseByte(m.group(5)));
			c.set(Calendar.MILLISECOND, 0);
			
			return c.getTimeInMillis();
		}
		
		m = YYYY_MM_DD_HH_MM.matcher(inputString);
		if (m.find()) {
			Calendar c = Calendar.getInstance();
			// A captured year has four digits, at most 9999, so it fits in a short.
			c.set(Calendar.YEAR, Short.parseShort(m.group(1)));
			c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Byte.parseByte(m.group(3)));
			c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(4)));
			c.set(Calendar.MINUTE, Byte.parseByte(m.group(5)));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			return c.getTimeInMillis();
		}
		
		m = D_M_YYYY_HH_MM.matcher(inputString);
		if (m.find()) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, Short.parseShort(m.group(3)));
			c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Byte.parseByte(m.group(1)));
			c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(4)));
			c.set(Calendar.MINUTE, Byte.parseByte(m.group(5)));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			return c.getTimeInMillis();
		}
		
		m = YYYY_MM_DD_HH_MM_SS.matcher(inputString);
		if (m.find()) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, Short.parseShort(m.group(1)));
			c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Byte.parseByte(m.group(3)));
			c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(4)));
			c.set(Calendar.MINUTE, Byte.parseByte(m.group(5)));
			c.set(Calendar.SECOND, Byte.parseByte(m.group(6)));
			c.set(Calendar.MILLISECOND, 0);
			
			return c.getTimeInMillis();
		}
		
		m = D_M_YYYY_HH_MM_SS.matcher(inputString);
		if (m.find()) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, Short.parseShort(m.group(3)));
			c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Byte.parseByte(m.group(1)));
			c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(4)));
			c.set(Calendar.MINUTE, Byte.parseByte(m.group(5)));
			c.set(Calendar.SECOND, Byte.parseByte(m.group(6)));
			c.set(Calendar.MILLISECOND, 0);
			
			return c.getTimeInMillis();
		}
		
		
		m = YYYY_MM_DD_HH_MM_SS_SSS.matcher(inputString);
		if (m.find()) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, Short.parseShort(m.group(1)));
			c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Byte.parseByte(m.group(3)));
			c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(4)));
			c.set(Calendar.MINUTE, Byte.parseByte(m.group(5)));
			c.set(Calendar.SECOND, Byte.parseByte(m.group(6)));
			String ms = m.group(7);
			// Pads the fraction on the right to three digits, so ".5" becomes "500" and ".05"
			// becomes "050".
			switch (ms.length()) {
				case 1 -> ms += "00";
				case 2 -> ms += "0";
			}
			// "050" parses to 50 and "500" to 500 milliseconds.
			c.set(Calendar.MILLISECOND, Short.parseShort(ms));
			
			return c.getTimeInMillis();
		}
		
		return null;
	}
	
	public final boolean isTag;
	@NotNull
	public final Identifier iden;
	public final long timeMilli;
	@NotNull
	public final MinecraftServer server;
	
	/**
	 * Registering happens in the constructor, so every constructed task is counted in the buffer
	 * even before it is scheduled. Equal times under one key are kept as separate list entries.
	 */
	public SerializableTimerTask(boolean isTag, @NotNull Identifier iden, long timeMilli, @NotNull MinecraftServer server) {
		this.isTag = isTag;
		this.iden = iden;
		this.timeMilli = timeMilli;
		this.server = server;
		
		ServerBuffer buf = ServerBuffer.get(server);
		ArrayList<Long> times;
		Pair<Boolean, Identifier> pair = Pair.of(isTag, iden);
		
		if (buf.schedules.containsKey(pair)) {
			times = buf.schedules.get(pair);
		} else {
			times = new ArrayList<>();
			buf.schedules.put(pair, times);
		}
		times.add(timeMilli);
	}
	
	@Override
	public void run() {
		// Once the server has stopped, a firing task does nothing.
		if (!server.isRunning()) return;
		// A timer thread hands the task to the server thread, which owns the buffer and runs
		// functions.
		if (!server.isOnThread()) {
			// Queues this same task on the server, where the next call passes the thread check and
			// carries on.
			server.execute(this);
			return;
		}
		ServerBuffer buf = ServerBuffer.get(server);
		
		Pair<Boolean, Identifier> pair = Pair.of(isTag, iden);
		// If the key or the time is no longer in the buffer, the entry was removed before this
		// task fired, and it runs nothing.
		if (!buf.schedules.containsKey(pair)) return;
		
		ArrayList<Long> list = buf.schedules.get(pair);
		
		if (!list.contains(timeMilli)) return;
		// Boxing selects remove(Object), which drops one matching time. Passing the raw long would
		// select remove(int) and treat it as an index.
		list.remove(Long.valueOf(timeMilli));
		
		if (list.isEmpty()) {
			// Empty lists are dropped so the key disappears from the buffer.
			buf.schedules.remove(pair);
		}
		
		// The callback below is invoked with this timer, which may stay null, and -1 as its time
		// argument.
		Timer<MinecraftServer> timer = null;
		try {
			timer = server.getSaveProperties().getMainWorldProperties().getScheduledEvents();
		} catch (LinkageError l) {
			// not available on every version; the callback then gets a null timer
		}
		
		(isTag ? new FunctionTagTimerCallback(iden) : new FunctionTimerCallback(iden)).call(server, timer, -1L);
		
	}
}
