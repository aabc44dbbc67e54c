/*
 * Keeps an in-memory, process-wide record of live schedules keyed by the pair (isTag, identifier),
 * each key mapping to the set of creation timestamps in milliseconds. createSchedule adds a
 * timestamp and isAlive checks whether a given one is still in the set.
 */
package rege.rege.minecraftmod.rtschedules.util;

import java.util.HashMap;
import java.util.HashSet;

import net.minecraft.util.Identifier;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RealtimeSchedules {
	
	private static final HashMap<@NotNull Pair<@NotNull Boolean, @NotNull Identifier>, @NotNull HashSet<@NotNull Long>> TIMERS = new HashMap<>();
	
	@Contract("_, _, false -> !null")
	@Nullable
	public static Long createSchedule(boolean isTag, @NotNull Identifier identifier, boolean removeOlder) {
		long creationTime = System.currentTimeMillis();
		Pair<Boolean, Identifier> pair = Pair.of(isTag, identifier);
		
		HashSet<Long> creationTimes;
		if (!TIMERS.containsKey(pair)) {
			creationTimes = new HashSet<>();
			TIMERS.put(pair, creationTimes);
		} else {
			creationTimes = TIMERS.get(pair);
		}
		
		if (removeOlder) {
			// With removeOlder, a second schedule created in the same millisecond returns null and
			// leaves the set as it is. Otherwise every earlier timestamp is cleared, so only the
			// new one stays alive.
			if (creationTimes.contains(creationTime)) return null;
			creationTimes.clear();
		}
		
		creationTimes.add(creationTime);
		return creationTime;
	}
	
	public static boolean isAlive(boolean isTag, @NotNull Identifier identifier, long creationTime) {
		return TIMERS.get(Pair.of(isTag, identifier)).contains(creationTime);
	}
	
}
