package it.ixdevex.timcheckapp.core;

/**
 * Converts Gregorian dates to and from Modified Julian Days (MJD = JD - 2400000.5), the form
 * BundleGraphFragment gets from SQLite's julianday() less 2400000.5.
 */
public class JulianDateConverter {

    private JulianDateConverter() {
    }

    /**
     * @param parts {day, month (1-12), year, ...}; only the first three slots are read
     * @return the Modified Julian Day of that date at midnight, e.g. 5.3.2024 gives 60374
     */
    public static double toJulianDay(int[] parts) {
        int day = parts[0];
        int month = parts[1];
        int year = parts[2];
        // a is 1 for January and February, which count as months 13 and 14 of the previous year,
        // so the leap day falls at the end of that year.
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        long jdn = day + (153 * m + 2) / 5 + 365L * y + y / 4 - y / 100 + y / 400 - 32045;
        // A JDN starts at noon; subtracting 2400001 instead of 2400000.5 gives the MJD of that
        // date's midnight.
        return jdn - 2400001;
    }

    /**
     * @param mjd a Modified Julian Day; the fraction of the day is dropped
     * @return {day, month (1-12), year}, e.g. 60374.0 gives {5, 3, 2024}
     */
    public static int[] fromJulianDay(double mjd) {
        // The 1e-6 keeps a value such as 60373.9999999 from floating-point arithmetic on the
        // intended day.
        long jdn = (long) Math.floor(mjd + 1e-6) + 2400001;
        long a = jdn + 32044;
        long b = (4 * a + 3) / 146097;
        long c = a - 146097 * b / 4;
        long d = (4 * c + 3) / 1461;
        long e = c - 1461 * d / 4;
        long m = (5 * e + 2) / 153;
        int day = (int) (e - (153 * m + 2) / 5 + 1);
        int month = (int) (m + 3 - 12 * (m / 10));
        int year = (int) (100 * b + d - 4800 + m / 10);
        return new int[]{day, month, year};
    }
}
