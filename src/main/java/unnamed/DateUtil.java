package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtil {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** The Julian day number of 1970-01-01. */
    private static final int EPOCH_JULIAN_DAY = 2440588;

    /** The number of the local day that holds this time. */
    public static int toJulianDay(long millis) {
        long local = millis + TimeZone.getDefault().getOffset(millis);
        return (int) Math.floorDiv(local, DAY_MILLIS) + EPOCH_JULIAN_DAY;
    }

    /** Moves the calendar to the start of its day. */
    public static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
