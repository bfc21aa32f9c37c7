/*
 * Biometric is a DiaryEntry holding one measured amount with metric and unit ids, user, day,
 * optional time and offset, source, a metadata string and an external id. It converts to and from
 * three forms: a Parcel, a JSON object, and a copy made by the copy constructor. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them. toJSON writes the
 * type-specific keys and then adds day, order, time and offset through JSONUtils. Calories, name,
 * description and units are fixed values, not stored fields.
 */
package com.fenrovo.fenrovo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Biometric implements DiaryEntry {

    private static final long serialVersionUID = 1L;

    /**
     * Metric ids stored in metricId; the units are kg and cm.
     */
    public static final int METRIC_WEIGHT_KG = 1;
    public static final int METRIC_HEIGHT_CM = 2;

    private double amount;
    private Day day;
    private long measurementId;
    private int metricId;
    private int userId;
    private int unitId;
    private int order;
    private String source;
    private String meta;
    private String externalId;
    private Time time;
    private Short offset;


    public static final Parcelable.Creator<Biometric> CREATOR = new Parcelable.Creator<Biometric>() {
        @Override
        public Biometric createFromParcel(Parcel in) {
            return new Biometric(in);
        }

        @Override
        public Biometric[] newArray(int size) {
            return new Biometric[size];
        }
    };

    /**
     * Must read in the same order and with the same types as writeToParcel, or every later field
     * is misread.
     */
    public Biometric(Parcel in) {
        measurementId = in.readLong();
        metricId = in.readInt();
        userId = in.readInt();
        day = in.readParcelable(Day.class.getClassLoader());
        amount = in.readDouble();
        unitId = in.readInt();
        order = in.readInt();

        try {
            source = in.readString();
        }
        catch (Exception e)
        {
            Log.e("GOOGLE_FIT", e.getMessage(), e);
            source = "";
        }
        meta = in.readString();
        time = in.readParcelable(Time.class.getClassLoader());
        // readValue pairs with writeValue in writeToParcel, so a null offset comes back as null
        // instead of 0.
        offset = (Short) in.readValue(Short.class.getClassLoader());
        externalId = in.readString();
    }

    public Biometric() {
    }

    /**
     * Day is copied through Day's copy constructor, while time and the string fields point to the
     * same objects as the source.
     */
    public Biometric(Biometric biometricClone) {

        this.measurementId = biometricClone.measurementId;
        this.metricId = biometricClone.metricId;
        this.userId = biometricClone.userId;
        this.day = new Day(biometricClone.getDay());
        this.amount = biometricClone.amount;
        this.unitId = biometricClone.unitId;
        this.order = biometricClone.order;
        this.source = biometricClone.source;
        this.meta = biometricClone.meta;
        this.time = biometricClone.time;
        this.offset = biometricClone.offset;
        this.externalId = biometricClone.externalId;

    }

    /**
     * Missing optional keys give defaults: 0 for ids, NaN for amount, and null for source and
     * externalId. The day, order and parcel-only fields are not read here.
     */
    public Biometric(JSONObject jsonObject) throws JSONException {
        this.measurementId = jsonObject.optLong("biometricId");
        this.metricId = jsonObject.optInt("metricId");
        this.unitId = jsonObject.optInt("unitId");
        this.amount = jsonObject.optDouble("amount");
        this.source = jsonObject.optString("source", null);
        JSONObject obj = jsonObject.optJSONObject("meta");
        // meta is kept only when the key holds a JSON object. A meta written by toJSON is a string
        // value, for which optJSONObject returns null, so reading that output back gives "".
        this.meta = obj == null ? "" : obj.toString();
        String ts = jsonObject.optString("timeStamp");
        // optString returns "" for a missing key and "null" for a JSON null, so both cases leave
        // time unset.
        if (ts != null && !ts.isEmpty() && !ts.equalsIgnoreCase("null")) {
            try {
                this.setTime(new Time(ts));
            } catch (Exception e) {
                Log.e("SAMSUNG HEALTH: ", "invalid timeStamp format, using current time");
            }
        }
        // A missing offset becomes 0, not null.
        this.offset = (short) jsonObject.optInt("offset");
        this.externalId = jsonObject.optString("externalId", null);

        // userId is required; getInt throws JSONException when it is absent or not numeric.
        this.userId = jsonObject.getInt("userId");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public double getCalories() {
        return 0;
    }

    @Override
    public Day getDay() {
        return day;
    }

    @Override
    public String getDescription() {
        return null;
    }

    public String getExternalId() {
        return externalId;
    }

    @Override
    public long getId() {
        return measurementId;
    }

    public String getMeta() {
        return meta;
    }

    /**
     * Parses meta into a new object on each call, and returns an empty object when meta is null or
     * not valid JSON.
     */
    public JSONObject getMetaData() {
        if (meta != null)
            try {
                return new JSONObject(meta);
            } catch (JSONException ignored) {
            }
        return new JSONObject();
    }

    public int getMetricId() {
        return metricId;
    }

    @Override
    public String getName() {
        return "";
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

    public int getUnitId() {
        return unitId;
    }

    @Override
    public String getUnits() {
        return null;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Fixed flags: a biometric always carries an amount and a unit but no calories.
     */
    @Override
    public boolean hasAmount() {
        return true;
    }

    @Override
    public boolean hasCalories() {
        return false;
    }

    @Override
    public boolean hasUnit() {
        return true;
    }

    @Override
    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public void setDay(Day day) {
        this.day = day;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public void setId(long measurementId) {
        this.measurementId = measurementId;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setMetricId(int metricId) {
        this.metricId = metricId;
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

    /**
     * Sets time from two millisecond timestamps through Time.fromMilliSeconds.
     */
    public void setTime(String startTimeStamp, String endTimeStamp) {
        this.time = Time.fromMilliSeconds(startTimeStamp, endTimeStamp);
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("biometricId", measurementId);
        jsonObject.put("metricId", metricId);
        jsonObject.put("unitId", unitId);
        jsonObject.put("userId", userId);
        jsonObject.put("source", source);
        jsonObject.put("amount", amount);
        jsonObject.put("meta", meta);
        // The "type" key marks the object as a Biometric.
        jsonObject.put("type", "Biometric");
        jsonObject.put("externalId", externalId);
        // Adds day and order, plus time and offset when time is set.
        JSONUtils.writeCommonDiaryEntry(this, jsonObject);
        return jsonObject;
    }

    @Override
    public String toString() {
        return getDay() + " : " + getAmount();
    }

    /**
     * The field order here defines the Parcel layout that Biometric(Parcel) reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(measurementId);
        dest.writeInt(metricId);
        dest.writeInt(userId);
        dest.writeParcelable(day, flags);
        dest.writeDouble(amount);
        dest.writeInt(unitId);
        dest.writeInt(order);
        dest.writeString(source);
        dest.writeString(meta);
        dest.writeParcelable(time, flags);
        dest.writeValue(offset);
        dest.writeString(externalId);

    }
}
