package it.ixdevex.timcheckapp.core;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Day strings (yyyyMMdd, local time) and traffic sizes. Sizes are stored in KiB, so the smallest
 * unit is KB and each step up divides by 1024.
 */
public class FormatUtils {

    /**
     * Index i divides the KiB value by 1024^i: KB 1, MB 1024, GB 1048576, TB 1073741824. Anything
     * larger stays in TB.
     */
    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};
    /**
     * This is a fixed 24-hour day, while local days across a daylight saving change differ by an
     * hour; adjustDate rounds for that reason.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private FormatUtils() {
    }

    private static String formatDay(Calendar calendar) {
        // Locale.US keeps the digits ASCII whatever the device locale. A new formatter is made per
        // call, so no SimpleDateFormat is shared between threads.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    private static Calendar today() {
        // Local midnight of today in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static String daysAgo(int days) {
        Calendar calendar = today();
        // Calendar carries into month and year, e.g. 20240305 less 7 days gives 20240227.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return formatDay(calendar);
    }

    /** Today as yyyyMMdd. */
    public static String getTodayString() {
        return formatDay(today());
    }

    /** First day of this month as yyyyMMdd. */
    public static String getFirstDayOfMonth() {
        Calendar calendar = today();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return formatDay(calendar);
    }

    /** Name of this month. */
    public static String getCurrentMonthName() {
        // Calendar.MONTH is 0-based, as getMonthName expects.
        return getMonthName(Calendar.getInstance().get(Calendar.MONTH));
    }

    /** Name of a month, 0 = January. */
    public static String getMonthName(int month) {
        // Names come in the default locale; a month outside the array bounds throws
        // ArrayIndexOutOfBoundsException.
        return new DateFormatSymbols().getMonths()[month];
    }

    /** Today less seven days as yyyyMMdd. */
    public static String getDateSevenDaysAgo() {
        return daysAgo(7);
    }

    /** Today less thirty days as yyyyMMdd. */
    public static String getDateThirtyDaysAgo() {
        return daysAgo(30);
    }

    /** This week as year and week of the year, e.g. "202410". */
    public static String getCurrentWeekId() {
        Calendar calendar = Calendar.getInstance();
        return String.format(Locale.US, "%04d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.WEEK_OF_YEAR));
    }

    /** Calendar.DAY_OF_WEEK of a yyyyMMdd day: 1 = Sunday ... 7 = Saturday. */
    public static int getDayOfWeek(String day) {
        // day needs at least 8 digit characters, and the month is shifted to Calendar's 0-based
        // form. For example, 20240305 gives month index 2 and DAY_OF_WEEK 3, which is Tuesday.
        Calendar calendar = new GregorianCalendar(Integer.parseInt(day.substring(0, 4)),
                Integer.parseInt(day.substring(4, 6)) - 1, Integer.parseInt(day.substring(6, 8)));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /** Milliseconds from now to the next local midnight. */
    public static long getMillisUntilTomorrow() {
        Calendar midnight = today();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        // This uses the real next midnight, so on a clock-change day the span from midnight is 23
        // or 25 hours, not DAY_MILLIS.
        return midnight.getTimeInMillis() - System.currentTimeMillis();
    }

    /**
     * Start day of the current plan period: a plan started on startDay (yyyyMMdd) and renewed every
     * periodMillis (whole days). Before a full period has passed it is startDay itself.
     */
    public static String adjustDate(String startDay, long periodMillis) throws ParseException {
        Calendar start = Calendar.getInstance();
        // An unreadable startDay throws ParseException; the parsed time is local midnight, like
        // now.
        start.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(startDay));
        Calendar now = today();
        // Rounded, so a daylight saving change in between does not lose a day.
        long elapsedDays = Math.round((now.getTimeInMillis() - start.getTimeInMillis()) / (double) DAY_MILLIS);
        // periodMillis must be at least one day; a periodDays of 0 makes the modulo below throw
        // ArithmeticException.
        long periodDays = periodMillis / DAY_MILLIS;
        if (elapsedDays > 0 && elapsedDays >= periodDays) {
            // Example: start 20240101, period 30 days, today 20240305. That is 64 days elapsed, 64
            // % 30 = 4, so the result is 20240301.
            now.add(Calendar.DAY_OF_MONTH, -(int) (elapsedDays % periodDays));
            return formatDay(now);
        }
        // A startDay in the future, or less than one period back, is returned unchanged.
        return startDay;
    }

    private static int unitIndex(long kib) {
        int index = 0;
        double value = kib;
        // Divides while the value is at least 1024 and stops at TB, e.g. 1048576 gives index 2
        // (GB). Negative values stay in KB.
        while (value >= 1024 && index < UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        return index;
    }

    private static double divisor(int unitIndex) {
        return Math.pow(1024, unitIndex);
    }

    /**
     * A size in KiB in the unit that keeps the number below 1024: number, unit or "number unit",
     * e.g. 102400 gives "100" and "MB".
     */
    public static String formatSize(long kib, int decimals, boolean number, boolean unit) {
        int index = unitIndex(kib);
        StringBuilder pattern = new StringBuilder("0");
        // decimals 2 gives the pattern "0.00". DecimalFormat rounds half-even and uses the default
        // locale's decimal separator.
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        // Example: 1536 KiB with 1 decimal gives "1.5" in MB.
        String value = new DecimalFormat(pattern.toString()).format(kib / divisor(index));
        if (number && unit) {
            return value + " " + UNITS[index];
        }
        // With neither flag set, the unit alone is returned.
        return number ? value : UNITS[index];
    }

    private static int largestUnitIndex(ArrayList<Long> values, ArrayList<Long> others, long reference,
                                        boolean useNaN, long nanValue) {
        // The maximum starts at 0, so negative entries never count and empty lists give KB.
        long max = 0;
        ArrayList<Long> all = new ArrayList<Long>(values);
        if (others != null) {
            all.addAll(others);
        }
        for (Long value : all) {
            if (value != null && !(useNaN && value == nanValue) && value > max) {
                max = value;
            }
        }
        // Long.MAX_VALUE marks no threshold; a reference of 0 or below never exceeds max.
        if (reference > max && reference != Long.MAX_VALUE) {
            max = reference;
        }
        return unitIndex(max);
    }

    /**
     * Unit for the largest of values, others (may be null) and reference; reference 0 or
     * Long.MAX_VALUE (no threshold) and, with useNaN, entries equal to nanValue are left out.
     */
    public static String getLargestUnit(ArrayList<Long> values, ArrayList<Long> others, long reference,
                                        boolean useNaN, long nanValue) {
        return UNITS[largestUnitIndex(values, others, reference, useNaN, nanValue)];
    }

    /**
     * values in the unit getLargestUnit gives for the same arguments; with useNaN, entries equal to
     * nanValue stay exactly (float) nanValue.
     */
    public static ArrayList<Float> scaleSizeValues(ArrayList<Long> values, ArrayList<Long> others, long reference,
                                                   boolean useNaN, long nanValue) {
        // This is the same unit choice as getLargestUnit, so the scaled numbers match the unit
        // shown beside them.
        double divisor = divisor(largestUnitIndex(values, others, reference, useNaN, nanValue));
        ArrayList<Float> scaled = new ArrayList<Float>();
        for (Long value : values) {
            if (value == null) {
                // Null entries keep their position, so the result stays aligned with values.
                scaled.add(null);
            } else if (useNaN && value == nanValue) {
                // The marker is not divided, so callers can still recognise it after scaling.
                scaled.add((float) nanValue);
            } else {
                scaled.add((float) (value / divisor));
            }
        }
        return scaled;
    }

    /** A size in KiB in the given unit (KB, MB, GB, TB). */
    public static float convertSizeToUnit(long kib, String unit) {
        int index = 0;
        // An unknown unit leaves the index at 0, so the size is returned in KB.
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i].equals(unit)) {
                index = i;
            }
        }
        return (float) (kib / divisor(index));
    }
}
