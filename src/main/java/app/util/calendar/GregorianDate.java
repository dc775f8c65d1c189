/*
 * Holds a Gregorian year, month and day as given, with no range checks; JalaliDateConverter reads
 * and builds it.
 */
package app.util.calendar;

/**
 * A date in the Gregorian calendar. Months count from 1.
 */
public class GregorianDate {
    private int year;
    private int month;
    private int day;

    public GregorianDate(int year, int month, int day) {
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
