package mobileclient.gintel.com.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * The date moved by the given number of minutes.
     */
    public static Date dateAdd(Date date, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * Whole minutes from start to end; 0 when either is missing.
     */
    public static int dateDiff(Date end, Date start) {
        if (end == null || start == null) return 0;
        return (int) ((end.getTime() - start.getTime()) / (60 * 1000L));
    }

    /**
     * Same calendar day in the default time zone.
     */
    public static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
