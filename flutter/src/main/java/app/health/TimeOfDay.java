/*
 * Time of day held as three byte fields. It is parsed from colon-separated text or computed from
 * two epoch millisecond strings, parceled as three bytes in hour, minute, second order, and
 * printed back as text.
 */
package app.health;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Calendar;

public class TimeOfDay implements Parcelable {
    public byte hour;
    public byte minute;
    public byte second;

    public TimeOfDay(Parcel in) {
        hour = in.readByte();
        minute = in.readByte();
        second = in.readByte();
    }

    /**
     * Needs at least an hour and a minute, with seconds optional and left at 0; for example, 7:05
     * gives hour 7, minute 5, second 0. Byte.parseByte throws for text that is not a number from
     * -128 to 127.
     */
    public TimeOfDay(String input) {
        String[] split = input.split(":");
        hour = Byte.parseByte(split[0]);
        minute = Byte.parseByte(split[1]);
        if (split.length > 2) {
            second = Byte.parseByte(split[2]);
        }
    }

    /**
     * Adds the two values as milliseconds and reads hour, minute and second in the default time
     * zone, then builds the result through the string constructor. Returns null if either argument
     * is null or parsing fails.
     */
    public static TimeOfDay fromEpochSum(String offset, String sum) {
        if (offset != null && sum != null) {
            try {
                long offsetL = Long.parseLong(offset);
                long sumL = Long.parseLong(sum);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(offsetL + sumL);
                return new TimeOfDay("" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND));
            } catch (Exception e) {
                Log.e("SH", e.getMessage(), e);
            }
        }
        return null;
    }

    public byte getHour() {
        return hour;
    }

    public byte getMinute() {
        return minute;
    }

    public byte getSecond() {
        return second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Hour and minute are padded to two digits, so hour 7, minute 5, second 30 prints as 07:05:30.
     */
    @Override
    public String toString() {
        return (hour < 10 ? "0" + hour : hour) + ":" +
                (minute < 10 ? "0" + minute : minute) + ":" +
                second;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(hour);
        dest.writeByte(minute);
        dest.writeByte(second);
    }

    public static final Parcelable.Creator<TimeOfDay> CREATOR = new Parcelable.Creator<TimeOfDay>() {
        @Override
        public TimeOfDay createFromParcel(Parcel in) {
            return new TimeOfDay(in);
        }

        @Override
        public TimeOfDay[] newArray(int size) {
            return new TimeOfDay[size];
        }
    };
}
