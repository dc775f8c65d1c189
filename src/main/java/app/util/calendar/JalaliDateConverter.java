/*
 * Converts dates both ways by turning one calendar's date into a count of days, then splitting
 * that count into the other calendar's cycles, years, months and days. The two methods share no
 * state, and each builds a new date object.
 */
package app.util.calendar;

/**
 * Converts between Gregorian and Jalali dates by day counts: the Gregorian 400-year cycle of
 * 146097 days and the Jalali 33-year cycle of 12053 days with its leap years.
 */
public class JalaliDateConverter {

    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    public static JalaliDate toJalali(GregorianDate date) {
        int gy = date.getYear();
        // From March on the next year is used, so the leap-year terms below count the current
        // year's February 29 once it has passed.
        int gy2 = date.getMonth() > 2 ? gy + 1 : gy;
        // Days since the Jalali epoch, counted on the proleptic Gregorian calendar.
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + date.getDay() + GREGORIAN_DAYS_BEFORE_MONTH[date.getMonth() - 1];
        // Trace for Gregorian 2000-03-21: days is 1086232, giving 90 cycles and jy 1375 with 1462
        // left. One 1461-day group adds 4 to make 1379 and leaves day index 1, which becomes month
        // 1, day 2.
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days, the next five 30 and the last 29 or 30.
        int jm;
        int jd;
        if (days < 186) {
            jm = 1 + (int) days / 31;
            jd = 1 + (int) days % 31;
        } else {
            jm = 7 + (int) (days - 186) / 30;
            jd = 1 + (int) (days - 186) % 30;
        }
        return new JalaliDate((int) jy, jm, jd);
    }

    public static GregorianDate jalaliToGregorian(JalaliDate date) {
        long jy = date.getYear() + 1595;
        int jm = date.getMonth();
        long days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + date.getDay()
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        // Reverse trace for Jalali 1379-01-02: days is 730565, and five 400-year cycles give 2000
        // with 80 left. Day 81 of a leap year then walks down the month lengths to March 21.
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = (int) days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        return new GregorianDate((int) gy, gm + 1, gd);
    }
}
