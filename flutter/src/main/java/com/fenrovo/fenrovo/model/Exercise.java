/*
 * Holds one exercise diary entry whose amount is a number of minutes, always reported in units of
 * "Mins", and moves it between three forms: an Android Parcel, a copy of another entry, and a JSON
 * object. Reading from a Parcel and writeToParcel must list the fields in the same order, because
 * a Parcel carries no field names. The JSON constructor reads the ids, minutes, weight, calories,
 * user id, name, source, meta and external id. It leaves day, time, order and offset unset, so
 * they keep their defaults until a setter fills them. toJSON writes those same keys plus a type
 * tag, then hands the object to JSONUtils for the fields shared by diary entries.
 */
package com.fenrovo.fenrovo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exercise diary entry whose amount is its duration in minutes.
 */
public class Exercise implements DiaryEntry {

    private static final long serialVersionUID = 1L;
    private int userId;
    private int activityId;
    /**
     * Exposed through getId and setId, the names the DiaryEntry interface uses.
     */
    private long exerciseId;
    private Day day;
    private double weight;
    /**
     * This is the entry's amount: getAmount and setAmount read and write it, and getUnits reports
     * it as Mins.
     */
    private double minutes;
    private double calories;
    /**
     * Can be an empty string when the Parcel read fails or the JSON has no source key, but is null
     * after the no-argument constructor.
     */
    private String source;
    private String name;
    private int order;
    /**
     * Held as text rather than as a JSONObject, so toJSON writes it back as a string and a nested
     * object that was read in comes out as quoted JSON text.
     */
    private String meta;
    private String externalId;
    private Time time;
    /**
     * Boxed so it can be null; writeValue and readValue carry the null through a Parcel.
     */
    private Short offset;

    /**
     * Android finds this static field by its name when it recreates an Exercise from a Parcel, so
     * it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Exercise> CREATOR = new Parcelable.Creator<Exercise>() {
        @Override
        public Exercise createFromParcel(Parcel in) {
            return new Exercise(in);
        }

        @Override
        public Exercise[] newArray(int size) {
            return new Exercise[size];
        }
    };

    /**
     * Reads must follow writeToParcel exactly. Name comes before minutes, calories and weight.
     */
    public Exercise(Parcel in) {
        exerciseId = in.readLong();
        activityId = in.readInt();
        userId = in.readInt();
        // Day's own class loader is passed so the framework can create the Day object while
        // reading.
        day = in.readParcelable(Day.class.getClassLoader());
        name = in.readString();
        minutes = in.readDouble();
        calories = in.readDouble();
        weight = in.readDouble();
        order = in.readInt();

        // If the source cannot be read, it becomes an empty string instead of aborting the whole
        // entry.
        try {
            this.source = in.readString();
        }
        catch (Exception e)
        {
            this.source = "";
            Log.e("GOOGLE_FIT", e.getMessage(), e);
        }
        meta = in.readString();
        time = in.readParcelable(Time.class.getClassLoader());
        // readValue yields an Object, either a Short or null, matching writeValue(offset) in
        // writeToParcel.
        offset = (Short) in.readValue(Short.class.getClassLoader());
        externalId = in.readString();
    }

    /**
     * Leaves the numbers at zero and every reference null, including day and time.
     */
    public Exercise() {
    }

    /**
     * Day is copied into a new object. Time is shared with the source entry.
     */
    public Exercise(Exercise clone)
    {
        exerciseId = clone.exerciseId;
        activityId = clone.activityId;
        userId = clone.userId;
        day = new Day(clone.getDay());
        name = clone.getName();
        source = clone.getSource();
        minutes = clone.minutes;
        calories = clone.calories;
        weight = clone.weight;
        order = clone.order;
        meta = clone.meta;
        time = clone.time;
        offset = clone.offset;
        externalId = clone.externalId;
    }

    /**
     * exerciseId, activityId, minutes, weight, userId and calories are required; a missing one
     * throws JSONException.
     */
    public Exercise(JSONObject jsonObject) throws JSONException {

        this.setId(jsonObject.getLong("exerciseId"));

        this.setActivityId(jsonObject.getInt("activityId"));

        this.setAmount(jsonObject.getDouble("minutes"));

        this.setWeight(jsonObject.getDouble("weight"));

        // With the null fallback, an absent externalId key leaves the field null, whereas source
        // below falls back to an empty string.
        this.externalId = jsonObject.optString("externalId", null);

        // Name stays null when the key is absent.
        if (jsonObject.has("name")) {

            this.setName(jsonObject.getString("name"));
        }

        // Unlike Biometric, a missing source becomes "" rather than null.
        this.source = jsonObject.optString("source");

        // When present, meta may be a JSON object or a string holding one. When absent, meta
        // stays null.
        if (jsonObject.has("meta")) {

            // toString on a nested JSONObject gives its compact JSON text, so meta is kept as a
            // string whatever JSON type it had.
            this.meta = jsonObject.get("meta").toString();
        }

        this.userId = jsonObject.getInt("userId");

        setCalories(jsonObject.getDouble("calories"));

    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public int getActivityId() {
        return activityId;
    }

    @Override
    public double getAmount() {
        return minutes;
    }

    @Override
    public double getCalories() {
        return calories;
    }

    @Override
    public Day getDay() {
        return day;
    }

    @Override
    public String getDescription() {
        // Exercise has no description, so toString shows this part as the word null.
        return null;
    }

    public String getExternalId() {
        return externalId;
    }

    @Override
    public long getId() {
        return exerciseId;
    }

    public String getMeta() {
        return meta;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Short getOffset() {
        return offset;
    }

    @Override
    public int getOrder() {
        return order;
    }

    public String getSource() {
        return source;
    }

    public Time getTime() {
        return time;
    }

    @Override
    public String getUnits() {
        return "Mins";
    }

    public int getUserId() {
        return userId;
    }

    public double getWeight() {
        return weight;
    }

    @Override
    public boolean hasAmount() {
        // All three flags are true, so amount, calories and units always apply to an exercise
        // entry.
        return true;
    }

    @Override
    public boolean hasCalories() {
        return true;
    }

    @Override
    public boolean hasUnit() {
        return true;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    @Override
    public void setAmount(double minutes) {
        this.minutes = minutes;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    @Override
    public void setDay(Day day) {
        this.day = day;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public void setId(long exerciseId) {
        this.exerciseId = exerciseId;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setOffset(Short offset) {
        this.offset = offset;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTime(Time time) {
        this.time = time;
    }

    public void setTime(String startTimeStamp, String endTimeStamp) {
        // Both timestamps are passed as strings; Time.fromMilliSeconds builds the Time, which
        // replaces any existing one.
        this.time = Time.fromMilliSeconds(startTimeStamp, endTimeStamp);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Null name, source, meta or externalId values drop their keys. NaN minutes, weight or
     * calories make put throw JSONException.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("exerciseId", this.exerciseId);
        jsonObject.put("activityId", this.activityId);
        jsonObject.put("userId", this.userId);
        jsonObject.put("minutes", this.minutes);
        jsonObject.put("weight", this.weight);
        jsonObject.put("calories", getCalories());
        jsonObject.put("source", this.source);
        jsonObject.put("name", this.name);
        jsonObject.put("meta", this.meta);
        jsonObject.put("externalId", this.externalId);
        // Marks the object as an exercise entry; the JSON constructor does not read this key back.
        jsonObject.put("type", "Exercise");
        // Runs last and adds the fields shared by diary entries to the same object.
        JSONUtils.writeCommonDiaryEntry(this, jsonObject);

        return jsonObject;
    }

    @Override
    public String toString() {
        // For 30 minutes this gives "30.0 Mins of null", because getDescription returns null.
        return getAmount() + " " + getUnits() + " of " + getDescription();
    }

    /**
     * Write order must mirror the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(exerciseId);
        dest.writeInt(activityId);
        dest.writeInt(userId);
        dest.writeParcelable(day, flags);
        dest.writeString(name);
        dest.writeDouble(minutes);
        dest.writeDouble(calories);
        dest.writeDouble(weight);
        dest.writeInt(order);
        dest.writeString(source);
        dest.writeString(meta);
        dest.writeParcelable(time, flags);
        // writeValue stores a type marker before the value, which is what lets a null offset be
        // read back as null.
        dest.writeValue(offset);
        dest.writeString(externalId);

    }
}
