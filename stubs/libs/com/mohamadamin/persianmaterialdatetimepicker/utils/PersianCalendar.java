// Stand-in for com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar (Persian material
// date-time picker library): a GregorianCalendar that also gives its date in the Persian (Jalali) calendar.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.time.LocalDate;
import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {
    // Persian years where the 33-year leap pattern restarts.
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    public int getPersianYear() {
        return toPersian()[0];
    }

    /** Zero-based: 0 is Farvardin. */
    public int getPersianMonth() {
        return toPersian()[1];
    }

    public int getPersianDay() {
        return toPersian()[2];
    }

    public static boolean isPersianLeapYear(int persianYear) {
        return yearInfo(persianYear)[0] == 0;
    }

    private int[] toPersian() {
        int gy = get(YEAR);
        long day = LocalDate.of(gy, get(MONTH) + 1, get(DAY_OF_MONTH)).toEpochDay();
        int jy = gy - 621;
        int[] info = yearInfo(jy);
        int k = (int) (day - LocalDate.of(gy, 3, info[1]).toEpochDay());
        if (k >= 0) {
            if (k <= 185) {
                return new int[]{jy, k / 31, k % 31 + 1};
            }
            k -= 186;
        } else {
            jy--;
            k += 179;
            if (info[0] == 1) {
                k++;
            }
        }
        return new int[]{jy, 6 + k / 30, k % 30 + 1};
    }

    /** {years since the last leap year (0: leap), the March day of Nowruz in that Persian year}. */
    private static int[] yearInfo(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            jump = BREAKS[i] - jp;
            if (jy < BREAKS[i]) {
                break;
            }
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = BREAKS[i];
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ++;
        }
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        int leap = ((n + 1) % 33 - 1) % 4;
        return new int[]{leap == -1 ? 4 : leap, 20 + leapJ - leapG};
    }
}
