/*
 * Extends the calorie value with a date, kept both as separate year, month and day ints and as a
 * Calendar; every setter rewrites all three date fields into the Calendar so the two stay in step.
 */
package com.fenrovo.android.googlefit.entities;

import java.util.Calendar;

public class CalorieDate extends Calorie {

    /**
     * Starts at the current time; set(year, month, day) only replaces date fields, so the time of
     * day stays whatever it was at construction. Month goes to Calendar unchanged, so it is
     * zero-based (0 is January).
     */
    private Calendar calendar = Calendar.getInstance();
    private int year;
    private int month;
    private int day;

    public CalorieDate(int calorie, int year, int month, int day) {
        super(calorie);
        this.year = year;
        this.month = month;
        this.day = day;
        calendar.set(year, month, day);
    }

    public void setCalendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        calendar.set(year, month, day);
    }

    public void setYear(int year) {
        this.year = year;
        calendar.set(year, month, day);
    }

    public void setMonth(int month) {
        this.month = month;
        calendar.set(year, month, day);
    }

    public void setDay(int day) {
        this.day = day;
        calendar.set(year, month, day);
    }

    /**
     * Returns the live instance, so changes made through it are not reflected in the year, month
     * and day fields.
     */
    public Calendar getCalendar() {
        return calendar;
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
