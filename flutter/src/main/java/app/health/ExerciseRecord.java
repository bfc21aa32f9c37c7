/*
 * Holds one exercise entry and moves it across process boundaries and out to JSON. The Parcel
 * constructor and writeToParcel read and write the same fields in the same order, and CREATOR uses
 * that constructor to rebuild records. toJson writes the exercise-specific keys, tags the object
 * with type "Exercise" and passes the record to RecordJsonWriter.writeCommonFields for the shared
 * keys. getUnit and getDescription exist mainly to feed toString.
 */
package app.health;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseRecord implements HealthRecord {

    public long exerciseId;
    public int activityId;
    public int userId;
    public SimpleDate date;
    public String name;
    public double minutes;
    public double calories;
    public double weight;
    public int order;
    public String source;
    public String meta;
    public TimeOfDay time;
    /**
     * Boxed so it can be null; the parcel code uses writeValue and readValue to keep that null.
     */
    public Short offset;
    public String externalId;

    /**
     * Leaves every field at its Java default, so date, time, offset and the strings start as null
     * and the numbers as 0.
     */
    public ExerciseRecord() {
    }

    /**
     * Reads in the order writeToParcel writes, so both must change together.
     */
    public ExerciseRecord(Parcel in) {
        exerciseId = in.readLong();
        activityId = in.readInt();
        userId = in.readInt();
        date = in.readParcelable(SimpleDate.class.getClassLoader());
        name = in.readString();
        minutes = in.readDouble();
        calories = in.readDouble();
        weight = in.readDouble();
        order = in.readInt();
        try {
            // A failed source read falls back to an empty string and is logged.
            source = in.readString();
        }
        catch (Exception e) {
            source = "";
            Log.e("GOOGLE_FIT", e.getMessage(), e);
        }
        meta = in.readString();
        time = in.readParcelable(TimeOfDay.class.getClassLoader());
        // readValue pairs with writeValue, so a null offset survives.
        offset = (Short) in.readValue(Short.class.getClassLoader());
        externalId = in.readString();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // JSONObject.put drops a key whose value is null, so a null source, name or externalId is
        // left out. A NaN or infinite minutes, weight or calories makes put throw JSONException.
        final JSONObject json = new JSONObject();
        json.put("exerciseId", exerciseId);
        json.put("activityId", activityId);
        json.put("userId", userId);
        json.put("minutes", minutes);
        json.put("weight", weight);
        // Goes through getCalories, which returns the field unchanged, so the value matches the
        // calories field.
        json.put("calories", getCalories());
        json.put("source", source);
        json.put("name", name);
        json.put("meta", meta);
        json.put("externalId", externalId);
        json.put("type", "Exercise");
        RecordJsonWriter.writeCommonFields(this, json);
        return json;
    }

    public int getActivityId() {
        return activityId;
    }

    public double getMinutes() {
        return minutes;
    }

    public double getCalories() {
        return calories;
    }

    public String getDescription() {
        // Always null, so toString ends with "of null".
        return null;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public SimpleDate getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    /**
     * Constant whatever minutes holds; only the label text that toString appends.
     */
    public String getUnit() {
        return "Mins";
    }

    public void setMinutes(double minutes) {
        this.minutes = minutes;
    }

    /**
     * Returns null for a record built with the no-arg constructor until offset is assigned
     * directly, since this class has no setter for it.
     */
    @Override
    public Short getOffset() {
        return offset;
    }

    public int getOrder() {
        return order;
    }

    public TimeOfDay getTime() {
        return time;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public void setDate(SimpleDate date) {
        this.date = date;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTime(TimeOfDay time) {
        this.time = time;
    }

    public void setTimeFromStrings(String timeStampStart, String timeStampEnd) {
        // Adds the two epoch strings and keeps only the local clock time. The result is null when
        // either string is missing or unparsable.
        time = TimeOfDay.fromEpochSum(timeStampStart, timeStampEnd);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Example: 30 minutes prints "30.0 Mins of null".
        return getMinutes() + " " + getUnit() + " of " + getDescription();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor.
        dest.writeLong(exerciseId);
        dest.writeInt(activityId);
        dest.writeInt(userId);
        // writeParcelable accepts null and readParcelable then returns null, so a missing date or
        // time round-trips as null.
        dest.writeParcelable(date, flags);
        dest.writeString(name);
        dest.writeDouble(minutes);
        dest.writeDouble(calories);
        dest.writeDouble(weight);
        dest.writeInt(order);
        dest.writeString(source);
        dest.writeString(meta);
        dest.writeParcelable(time, flags);
        dest.writeValue(offset);
        dest.writeString(externalId);
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling; renaming it
     * breaks readParcelable for this type.
     */
    public static final Parcelable.Creator<ExerciseRecord> CREATOR = new Parcelable.Creator<ExerciseRecord>() {
        @Override
        public ExerciseRecord createFromParcel(Parcel in) {
            return new ExerciseRecord(in);
        }

        @Override
        public ExerciseRecord[] newArray(int size) {
            return new ExerciseRecord[size];
        }
    };
}
