/*
 * Calendar date held as a year, a 1-based month and a day of month, convertible to and from Date,
 * epoch milliseconds, year-month-day text and parcels. Conversions use the Date field methods,
 * which work in the local time zone. equals and hashCode both depend only on the three fields.
 */
package com.fenrovo.fenrovo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Day implements Parcelable {

    public short year;
    public byte month;
    public byte day;

    public Day(long milliSeconds) {
        this(new Date(milliSeconds));
    }

    public Day(Day other) {
        year = other.year;
        month = other.month;
        day = other.day;
    }

    public Day(Parcel in) {
        year = (short) in.readInt();
        month = in.readByte();
        day = in.readByte();
    }

    // year-month-day
    public Day(String input) {
        // Each part may have any number of digits and is cast down after parsing; fewer than three
        // parts throws ArrayIndexOutOfBoundsException.
        String[] split = input.split("-");
        year = (short) Integer.parseInt(split[0]);
        month = (byte) Integer.parseInt(split[1]);
        day = (byte) Integer.parseInt(split[2]);
    }

    public Day(Date date) {
        setFromDate(date);
    }

    public static Day today() {
        return new Day(new Date());
    }

    public byte getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public long getTimeMillis() {
        return toDate().getTime();
    }

    public int getYear() {
        return year;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isAfter(Day other) {
        return getTimeMillis() > other.getTimeMillis();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Day) {
            Day other = (Day) obj;
            return other.year == year && other.month == month && other.day == day;
        }
        return false;
    }

    /**
     * Date counts years from 1900 and months from 0, hence the two offsets; toDate reverses both
     * and gives local midnight of that day.
     */
    public void setFromDate(Date date) {
        year = (short) (date.getYear() + 1900);
        month = (byte) (date.getMonth() + 1);
        day = (byte) date.getDate();
    }

    /**
     * Year goes into bits 16 and up, month into bits 8 to 15 and day into bits 0 to 7. For
     * example, year 1, month 2, day 3 gives 65536 + 512 + 3 = 66051, and equal days pack to equal
     * values for hashCode.
     */
    public int toPackedInt() {
        return (year << 16) | (month << 8) | (day);
    }

    public Date toDate() {
        return new Date(year - 1900, month - 1, day);
    }

    @Override
    public int hashCode() {
        return toPackedInt();
    }

    /**
     * No zero padding is added, and the output parses back through the String constructor; year 7,
     * month 3, day 9 prints as 7-3-9.
     */
    @Override
    public String toString() {
        return "" + year + "-" + month + "-" + day;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeByte(month);
        dest.writeByte(day);
    }

    public static final Parcelable.Creator<Day> CREATOR = new Parcelable.Creator<Day>() {
        @Override
        public Day createFromParcel(Parcel in) {
            return new Day(in);
        }

        @Override
        public Day[] newArray(int size) {
            return new Day[size];
        }
    };
}
