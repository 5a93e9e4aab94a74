/* Stand-in for the host platform's ID: new 12-character ids of digits and upper-case letters. */
package kd.bos.id;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class ID {

    private static final long TIME_SPAN = 36L * 36 * 36 * 36 * 36 * 36 * 36 * 36;

    private static final int COUNT_SPAN = 36 * 36 * 36 * 36;

    // Starts at a random point so that two processes in the same millisecond differ.
    private static final AtomicInteger COUNTER = new AtomicInteger(new SecureRandom().nextInt(COUNT_SPAN));

    /**
     * Eight base-36 digits of the current time in milliseconds, then four of a counter.
     */
    public static String genStringId() {
        String time = Long.toString(TIME_SPAN + System.currentTimeMillis() % TIME_SPAN, 36).substring(1);
        int count = Math.floorMod(COUNTER.getAndIncrement(), COUNT_SPAN);
        String tail = Integer.toString(COUNT_SPAN + count, 36).substring(1);
        return (time + tail).toUpperCase(Locale.ROOT);
    }
}
