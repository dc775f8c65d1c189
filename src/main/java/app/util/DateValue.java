/*
 * Parses a space-separated string whose first token is year-month-day and keeps those three
 * integers.
 */
package app.util;

public class DateValue {
    private int day;
    private int month;
    private int year;

    public DateValue(String name) {
        String[] dateTime = name.split(" ");
        for (String date : dateTime) {
            System.out.println("date  => " + date);
        }
        // The second token must also hold two colon-separated integers. Missing parts throw
        // ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException.
        year = Integer.parseInt(dateTime[0].split("-")[0]);
        month = Integer.parseInt(dateTime[0].split("-")[1]);
        day = Integer.parseInt(dateTime[0].split("-")[2]);
        Integer.parseInt(dateTime[1].split(":")[0]);
        Integer.parseInt(dateTime[1].split(":")[1]);

    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
