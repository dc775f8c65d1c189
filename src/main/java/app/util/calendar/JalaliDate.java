/*
 * Holds a Jalali year, month and day as given, with no range checks; JalaliDateConverter builds it
 * and reads it back.
 */
package app.util.calendar;

/**
 * A date in the Jalali (Persian solar) calendar. Months count from 1.
 */
public class JalaliDate {
    private int year;
    private int month;
    private int day;

    public JalaliDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
