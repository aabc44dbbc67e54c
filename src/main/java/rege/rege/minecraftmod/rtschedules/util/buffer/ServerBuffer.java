package rege.rege.minecraftmod.rtschedules.util.buffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Identifier;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Static storage of {@link MinecraftServer}-specific schedule data calculated in runtime.
 *
 * <ul>
 *     <li>Note: The backing {@link WeakHashMap} is not synchronized</li>
 *     <li>{@link #schedules} maps {@link Pair Pairs} of {@link Boolean} flags and {@link Identifier} IDs to {@link ArrayList ArrayLists} of {@link Long}s.</li>
 * </ul>
 *
 * @see WeakHashMap
 * @see ArrayList
 * @see Pair
 */
public final class ServerBuffer
{
    /** The {@link WeakHashMap} that keeps track of {@link ServerBuffer ServerBuffers}. */
    private static final WeakHashMap<@NotNull MinecraftServer, @NotNull ServerBuffer> BUFS = new WeakHashMap<>();

    /**
     * Insert an entry into {@link #BUFS}.
     *
     * @return The {@link ServerBuffer} previously associated with the server, else {@code null}
     * @see HashMap#put(Object, Object)
     */
    public static ServerBuffer create(@NotNull final MinecraftServer key, @NotNull final ServerBuffer b)
    {
        // BUFS keeps no strong reference to the server, so the entry disappears once the server is
        // otherwise unreachable. A second put for the same server replaces the earlier buffer.
        return BUFS.put(key, b);
    }

    /**
     * Retrieve a {@link ServerBuffer} from {@link #BUFS}.
     *
     * @return The entry of the associated {@link ServerBuffer}, else {@code null}
     * @see HashMap#get(Object)
     */
    @Contract(pure = true)
    public static ServerBuffer get(final MinecraftServer key)
    {
        return BUFS.get(key);
    }

    @Contract(pure = true)
    public static boolean has(final MinecraftServer key)
    {
        return BUFS.containsKey(key);
    }

    /**
     * The contained buffers themselves are not copied.
     *
     * @return A shallow-cloned BUFS
     */
    public static WeakHashMap<@NotNull MinecraftServer, @NotNull ServerBuffer> getShallowCopies()
    {
        // The copy still holds its keys weakly, so its entries also vanish once a server is
        // collected. Adding or removing entries in it leaves BUFS unchanged, but both maps share
        // the same buffer instances.
        return new WeakHashMap<>(BUFS);
    }

    /**
     * The field is final but the map and its lists stay mutable, and nothing here synchronizes
     * access to them.
     */
    @NotNull
    public final HashMap<@NotNull Pair<@NotNull Boolean, @NotNull Identifier>, @NotNull ArrayList<@NotNull Long>> schedules = new HashMap<>();

    /** Runs the server's realtime schedules on one daemon thread. */
    @NotNull
    public final Timer timer = new Timer(true);
}
