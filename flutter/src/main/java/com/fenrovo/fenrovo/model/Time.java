package com.fenrovo.fenrovo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Time implements Parcelable {

    private byte hours;
    private byte minutes;
    private byte seconds;

    private Time() {

    }

    public Time(byte hours, byte minutes) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = 0;
    }

    /**
     * Time object creator.
     *
     * @param timeString Example: "11:53"
     */
    public Time(String timeString) {
        // Needs at least "H:M". Fewer parts throw ArrayIndexOutOfBoundsException, and a
        // non-numeric part or one above 127 throws NumberFormatException. Seconds stay 0 when
        // absent. No 0-23 or 0-59 check is done here; see isValidTime.
        String[] components = timeString.split(":");
        hours = Byte.parseByte(components[0]);
        minutes = Byte.parseByte(components[1]);
        if (components.length > 2) {
            seconds = Byte.parseByte(components[2]);
        }
    }

    /**
     * Function which creates a Time object from a String.
     *
     * @param string A string of format: "11:53" or "02:30:15"
     * @return The Time object or null if the given string was null
     */
    public static Time createTime(String string) {
        if (string != null) {
            return new Time(string);
        } else {
            return null;
        }
    }

    /**
     * Function which creates a Time object from milliseconds and a timezone offset:
     *
     * @param value  A long value representing the amount of milli-seconds
     * @param offset The offset in milli-seconds, added to the value
     * @return The Time object or null if the given parameters were null or could not be parsed
     */
    public static Time fromMilliSeconds(String value, String offset) {
        // Null input gives null. A parse failure is logged and also gives null.
        if (value != null && offset != null) {
            try {
                Calendar calendarInstance = Calendar.getInstance();
                calendarInstance.setTimeInMillis(Long.parseLong(value) + Long.parseLong(offset));

                // Fields are read in the default time zone after the offset is added. The string
                // is unpadded, e.g. "9:5:7", which Byte.parseByte accepts.
                return new Time(calendarInstance.get(Calendar.HOUR_OF_DAY) + ":" + calendarInstance.get(Calendar.MINUTE) + ":" + calendarInstance.get(Calendar.SECOND));
            } catch (Exception e) {
                Log.e("SH", e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Converts to 12-hour form: 0 becomes 12, 13..23 become 1..11, and 1..12 are kept. Example: 15
     * gives 3. The AM/PM part is not returned.
     */
    public static byte getHours(boolean is24HourFormat, byte hours) {

        if (is24HourFormat) {
            return hours;
        } else {
            if (hours > 12) {
                hours -= 12;
            } else if (hours == 0) {
                hours = 12;
            }
            return hours;
        }

    }

    /**
     * Formats a start time and an offset as a readable string.
     *
     * @param startTime  The start time
     * @param timeOffset The offset from UTC in milli seconds
     */
    public static String toReadableFormat(String startTime, String timeOffset) {
        // A null or unparseable value stays 0, so a bad startTime formats as the epoch in local
        // time.
        long st = 0;
        long to = 0;
        if (startTime != null) {
            try {
                st = Long.parseLong(startTime);
            } catch (NumberFormatException e) {
                Log.e("Time.java: startTime", e.getLocalizedMessage(), e);
            }
        }
        if (timeOffset != null) {
            try {
                to = Long.parseLong(timeOffset);
            } catch (NumberFormatException e) {
                Log.e("Time.java: timeOffset", e.getLocalizedMessage(), e);
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yy:HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(st);
        // Integer division truncates. Example: 19800000 ms (5.5 h) prints as "5 hours".
        return sdf.format(cal.getTime()) + ", offset: " + (to / 3600000) + " hours";
    }

    public byte getHours() {
        return hours;
    }

    public byte getHours(boolean is24HourFormat) {
        return getHours(is24HourFormat, hours);
    }

    public byte getMinutes() {
        return minutes;
    }

    public byte getSeconds() {
        return seconds;
    }

    /**
     * Returns true if this is a valid Time format.
     */
    public boolean isValidTime() {
        // Bytes can hold -128..127, so each field is checked against both bounds.
        if (hours < 0 || hours > 23) {
            return false;
        }
        if (minutes > 59 || minutes < 0) {
            return false;
        }
        if (seconds > 59 || seconds < 0) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return (hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes) + ":" + seconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor.
        dest.writeByte(this.hours);
        dest.writeByte(this.minutes);
        dest.writeByte(this.seconds);
    }

    public Time(Parcel in) {
        this.hours = in.readByte();
        this.minutes = in.readByte();
        this.seconds = in.readByte();
    }

    public static final Parcelable.Creator<Time> CREATOR = new Parcelable.Creator<Time>() {
        @Override
        public Time createFromParcel(Parcel source) {
            return new Time(source);
        }

        @Override
        public Time[] newArray(int size) {
            return new Time[size];
        }
    };
}
