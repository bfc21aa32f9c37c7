/*
 * Holds one free-text diary entry: its text, day, optional time and offset, owner id, sort order
 * and an optional meta string that holds JSON. It answers the amount, unit, calorie and source
 * parts of DiaryEntry with fixed "none" values. Instances move between components through Parcel
 * and to and from JSON; the day, time and offset parts of the JSON are read and written by the
 * JSONUtils helpers. The Parcel writer and the Parcel constructor must list the fields in the same
 * order.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.utils.JSONUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Note implements DiaryEntry {

	private static final long serialVersionUID = 1L;

	private long id;

	private Day day;

	private Time time;

	private Short offset;

	private String text;

	private int userId;

	private int order;

	private String meta;

	/**
	 * The day is rebuilt through Day's copy constructor, while time, offset and meta are assigned
	 * directly, so the copy and the source share the same Time instance.
	 */
	public Note(Note note) {
		this.id = note.id;
		this.text = note.text;
		this.day = new Day(note.day);
		this.userId = note.userId;
		this.order = note.order;
		this.meta = note.meta;
		this.time = note.time;
		this.offset = note.offset;
	}

	/**
	 * Throws JSONException when "noteId" or "text" is missing; meta falls back to null when its
	 * key is absent. Day, time and offset come from JSONUtils.readCommonDiaryEntry.
	 */
	public Note(JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.getLong("noteId");
		this.text = jsonObject.getString("text");
		this.meta = jsonObject.optString("meta", null);
		JSONUtils.readCommonDiaryEntry(this, jsonObject);
	}

	public Note(String text) {
		this.text = text;
	}

	public Note() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}
	
	@Override
	public boolean hasAmount() {
		return false;
	}
	
	@Override
	public double getAmount() {
		return 0;
	}
	
	@Override
	public void setAmount(double amount) {
	}
	
	@Override
	public boolean hasUnit() {
		return false;
	}
	
	@Override
	public String getUnits() {
		return "";
	}
	
	@Override
	public boolean hasCalories() {
		return false;
	}
	
	@Override
	public double getCalories() {
		return 0;
	}
	
	@Override
	public String getSource() {
		return null;
	}
	
	/**
	 * Throws NullPointerException when no day has been set, as after Note(String) or Note().
	 */
	public Date getDate() {
		return this.day.toDate();
	}
	
	@Override
	public String getDescription() {
		return this.text;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public int getUserId() {
		return userId;
	}
	
	/**
	 * Wraps the Date in a new Day, so a later change to the caller's Date object does not affect
	 * this note.
	 */
	public void setDate(Date d) {
		this.day = new Day(d);
	}

	@Override
	public Day getDay() {
		return day;
	}

	@Override
	public void setDay(Day day) {
		this.day = day;
	}
	
	public String toString() {
		return this.text;
	}

	@Override
	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public int getOrder() {
		return this.order;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write here must be matched, in the same order and with the same type, by a read in
		// Note(Parcel). Offset uses writeValue so that a null Short survives.
		dest.writeLong(this.id);
		dest.writeString(this.text);
		dest.writeParcelable(this.day, flags);
		dest.writeInt(this.userId);
		dest.writeInt(this.order);
		dest.writeParcelable(this.time, flags);
		dest.writeValue(this.offset);
		dest.writeString(this.meta);
	}

	protected Note(Parcel in) {
		this.id = in.readLong();
		this.text = in.readString();
		this.day = in.readParcelable(Day.class.getClassLoader());
		this.userId = in.readInt();
		this.order = in.readInt();
		this.time = in.readParcelable(Time.class.getClassLoader());
		// readValue returns the boxed Short or null, matching the writeValue call in
		// writeToParcel.
		this.offset = (Short) in.readValue(Short.class.getClassLoader());
		this.meta = in.readString();
	}

	public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
		@Override
		public Note createFromParcel(Parcel source) {
			return new Note(source);
		}

		@Override
		public Note[] newArray(int size) {
			return new Note[size];
		}
	};

	@Override
	public JSONObject toJSON() throws JSONException {
		// putOpt leaves "meta" out when it is null. The "type" tag marks the object as a note, and
		// JSONUtils.writeCommonDiaryEntry adds the shared fields.
		JSONObject result = new JSONObject();
		result.put("noteId", this.id);
		result.put("text", this.text);
		result.put("userId", this.userId);
		result.putOpt("meta", this.meta);
		result.put("type", "Note");

		JSONUtils.writeCommonDiaryEntry(this, result);
		return result;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	/**
	 * Get the "photos" array contained in this note's meta.
	 *
	 * @return The array, or an empty array if none exists
	 * @throws JSONException
	 */
	public JSONArray getPhotosFromMeta() throws JSONException {
		// Meta is parsed again on every call, so editing the returned array never changes the
		// stored meta string. Malformed meta, or a "photos" value that is not an array, throws
		// JSONException.
		if (getMeta() != null) {
			JSONObject jsonMeta = new JSONObject(getMeta());
			if (jsonMeta.has("photos"))
				return jsonMeta.getJSONArray("photos");
		}
		return new JSONArray();
	}

	@Override
	public Time getTime() {
		return time;
	}

	@Override
	public void setTime(Time time) {
		this.time = time;
	}

	@Override
	public Short getOffset() {
		return offset;
	}

	@Override
	public void setOffset(Short offset) {
		this.offset = offset;
	}
}
