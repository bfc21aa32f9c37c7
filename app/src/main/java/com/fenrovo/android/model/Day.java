package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A calendar day (year, 1-based month, day of month) in the default time zone. toString() is the
 * server's "yyyy-MM-dd" and parses back through Day(String).
 */
public class Day implements Parcelable {

	private int year;
	private int month;
	private int day;

	/**
	 * Parses "y-m-d"; unpadded parts are accepted.
	 */
	public Day(String date) {
		String[] split = date.trim().split("-");
		this.year = Integer.parseInt(split[0]);
		this.month = Integer.parseInt(split[1]);
		this.day = Integer.parseInt(split[2]);
	}

	public Day(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public Day(Day other) {
		this(other.year, other.month, other.day);
	}

	public Day(Date date) {
		setDate(date);
	}

	public Day(long millis) {
		this(new Date(millis));
	}

	protected Day(Parcel in) {
		this(in.readInt(), in.readInt(), in.readInt());
	}

	public static Day today() {
		return new Day(new Date());
	}

	public void setDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Midnight at the start of the day.
	 */
	public Date toDate() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c.getTime();
	}

	/**
	 * Start of the day in epoch milliseconds.
	 */
	public long getTime() {
		return toDate().getTime();
	}

	public boolean isEqualDate(Date date) {
		return equals(new Day(date));
	}

	/**
	 * Whole years from this day (a birth date) until today.
	 */
	public int getAge() {
		Day now = today();
		int age = now.year - year;
		if (now.month < month || (now.month == month && now.day < day)) {
			age--;
		}
		return Math.max(age, 0);
	}

	public int getYear() {
		return year;
	}

	/**
	 * 1-based month.
	 */
	public int getMonth() {
		return month;
	}

	public String getStringMonth() {
		return String.valueOf(month);
	}

	public int getDay() {
		return day;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Day)) {
			return false;
		}
		Day other = (Day) o;
		return other.year == year && other.month == month && other.day == day;
	}

	@Override
	public int hashCode() {
		return (year * 13 + month) * 32 + day;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(year);
		dest.writeInt(month);
		dest.writeInt(day);
	}

	public static final Parcelable.Creator<Day> CREATOR = new Parcelable.Creator<Day>() {
		public Day createFromParcel(Parcel in) {
			return new Day(in);
		}

		public Day[] newArray(int size) {
			return new Day[size];
		}
	};
}
