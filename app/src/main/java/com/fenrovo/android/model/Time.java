/*
 * A time of day held as hours, minutes and seconds in bytes, parsed from colon-separated strings,
 * taken from the clock, or restored from a parcel. toStringHoursMinutes formats it for display in
 * 24-hour or 12-hour style according to the time.24hr preference.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.utils.FenrovoQuery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class Time implements Parcelable {
	
	private byte hours;
	private byte minutes;
	private byte seconds;
	
	public static Time createTime(String time){
		if(time!=null){
			return new Time(time);
		}
		return null;
	}
	
	private Time(){
		
	}
	
	/**
	 * Parses hh:mm or hh:mm:ss
	 */
	public Time(String time){
		// Needs at least one colon, since split[1] is read unconditionally; seconds stay 0 when
		// only two parts are given, e.g. "7:05" gives 7, 5, 0. Non-numeric parts throw
		// NumberFormatException.
		String[] split = time.split(":");
		hours = Byte.parseByte(split[0]);
		minutes = Byte.parseByte(split[1]);
		if(split.length>2)
			seconds = Byte.parseByte(split[2]);
	}

    public Time(byte hours,byte minutes){
        this.hours=hours;
        this.minutes=minutes;
        this.seconds=0;
    }
	
	/**
	 * The constructors do not check ranges; this returns false for values such as 24:00 or 12:60.
	 */
	public boolean isValidTime(){
		if(hours < 0 || hours > 23)
			return false;
		if(minutes > 59 || minutes < 0)
			return false;
		if(seconds > 59 || seconds < 0)
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return (hours<10?"0"+hours:hours)+":"+(minutes<10?"0"+minutes:minutes)+":"+seconds;
	}
	
	public byte getHours(boolean includeTimezone) {
		return getHours(includeTimezone,this.hours);
	}
	
	public byte getHours() {
		return this.hours;
	}
	
	public byte getMinutes() {
		return minutes;
	}
	public byte getSeconds() {
		return seconds;
	}
	
	public static String toStringHoursMinutes(Time time) throws ParseException {
		boolean military = FenrovoQuery.getBooleanPref("time.24hr",false);
		SimpleDateFormat formatter = new SimpleDateFormat(military?"HH:mm":"h:mm");
		SimpleDateFormat inFormatter = new SimpleDateFormat(military?"HH:mm:ss":"hh:mm:ss");
		// AM or PM comes from the stored hours, so hours 12 through 23 give PM and 0 through 11
		// give AM.
		return formatter.format(inFormatter.parse(time.toString()))+(military?"":(time.hours>11?" PM":" AM"));
	}
	
	public Time(Parcel parcel) {
		this.hours=parcel.readByte();
		this.minutes=parcel.readByte();
		this.seconds=parcel.readByte();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeByte(this.hours);
		dest.writeByte(this.minutes);
		dest.writeByte(this.seconds);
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
    public static Time fromCurrentTime(){
        Calendar calendar=null;
        boolean useTz = FenrovoQuery.getBooleanPref("manual.tz",false);
        String tz= FenrovoQuery.getPref("tz",null);
        // The user's time zone is used only when manual.tz is on and a tz preference is set;
        // otherwise the device's default zone applies. Seconds are dropped and set to 0.
        if(useTz && tz!=null)calendar = Calendar.getInstance(TimeZone.getTimeZone(FenrovoApplication.get().getCurrentUser().getTimezone()));
        else calendar = Calendar.getInstance();
        return new Time((byte)calendar.get(Calendar.HOUR_OF_DAY),(byte)calendar.get(Calendar.MINUTE));

    }
	
	public static byte getHours(boolean includeTimezone,byte hours) {
		// When includeTimezone is false the hour is converted to 12-hour form: 0 becomes 12, 13
		// becomes 1, and 12 stays 12.
		return (byte)(includeTimezone ? hours : (hours> 12 ? hours-12 : (hours==0?12:hours)));
	}


}
