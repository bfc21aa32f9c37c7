/*
 * Holds one body measurement (an amount of a metric in a unit) for a user on a day, with optional
 * source text, meta JSON kept as a string, time and offset. An instance comes from a server-style
 * JSON object, from a Parcel, from the copy constructor, or from the empty constructor followed by
 * setters. toJSON writes the same keys the JSON constructor reads, plus a "type" tag, and both
 * directions hand the object to the JSONUtils common-entry helpers. Metric and unit names are not
 * stored: getDescription, getUnit and getUnits look them up through Metric.getMetric on each call.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Biometric implements DiaryEntry {

	public static final int METRIC_WEIGHT_KG = 1;
	public static final int METRIC_HEIGHT_CM = 2;

	private static final long serialVersionUID = 1L;

	private long measurementId;
	private int metricId;
	private int unitId;
	private double amount;
	private Day day;
	private int userId;
	private int order;
	private String source;
	private String meta;
	private Time time;
	/**
	 * Boxed so that "no offset" can be null; writeValue and readValue carry that null through a
	 * Parcel.
	 */
	private Short offset;

	/**
	 * Field order is measurementId, metricId, userId, day, amount, unitId, order, source, meta,
	 * time, offset; the Parcel constructor reads in exactly this order, so a field added or moved
	 * here must be mirrored there or every later value is misread.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.measurementId);
		dest.writeInt(this.metricId);
		dest.writeInt(this.userId);
		dest.writeParcelable(this.day, flags);
		dest.writeDouble(this.amount);
		dest.writeInt(this.unitId);
		dest.writeInt(this.order);
		dest.writeString(this.source);
		dest.writeString(this.meta);
		dest.writeParcelable(this.time, flags);
		dest.writeValue(this.offset);
	}

	/**
	 * Day is rebuilt through new Day(...), so changing the copy's day leaves the original alone,
	 * but time is the same object in both instances.
	 */
	public Biometric(Biometric other) {
		this.measurementId = other.measurementId;
		this.metricId = other.metricId;
		this.userId = other.userId;
		this.day = new Day(other.getDay());
		this.amount = other.amount;
		this.unitId = other.unitId;
		this.order = other.order;
		this.source = other.source;
        this.meta = other.meta;
		this.time = other.time;
		this.offset = other.offset;
	}

	/**
	 * getLong, getInt and getDouble throw JSONException when biometricId, metricId, unitId, amount
	 * or userId is absent, so those keys are required; source falls back to null when absent.
	 */
	public Biometric(JSONObject json) throws JSONException {
		measurementId = json.getLong("biometricId");
		metricId = json.getInt("metricId");
		unitId = json.getInt("unitId");
		amount = json.getDouble("amount");
		source = json.optString("source", null);

        // A present "meta" must be a JSON object, or getJSONObject throws; it is kept as its
        // serialized string and parsed again by getMetaData.
        if (json.has("meta")) {
            meta = json.getJSONObject("meta").toString();
        }

		userId = json.getInt("userId");
		JSONUtils.readCommonDiaryEntry((DiaryEntry)this, json);
	}

	public Biometric() {
	}

	/**
	 * Reads fields in the order writeToParcel writes them; offset comes back through readValue and
	 * is cast, so a null written there stays null.
	 */
	protected Biometric(Parcel in) {
		this.measurementId = in.readLong();
		this.metricId = in.readInt();
		this.userId = in.readInt();
		this.day = in.readParcelable(Day.class.getClassLoader());
		this.amount = in.readDouble();
		this.unitId = in.readInt();
		this.order = in.readInt();
		this.source = in.readString();
		this.meta = in.readString();
		this.time = in.readParcelable(Time.class.getClassLoader());
		this.offset = (Short) in.readValue(Short.class.getClassLoader());
	}

	@Override
	public double getAmount() {
		return amount;
	}

	@Override
	public void setAmount(double amount) {
		this.amount = amount;
	}

	@Override
	public long getId() {
		return measurementId;
	}

	@Override
	public void setId(long id) {
		measurementId = id;
	}

	@Override
	public boolean hasAmount() {
		return true;
	}

	@Override
	public boolean hasUnit() {
		return true;
	}

	public int getMetricId() {
		return metricId;
	}

	public void setMetricId(int metric) {
		metricId = metric;
	}

	public void setUnitId(int unit) {
		unitId = unit;
	}

	public int getUnitId() {
		return unitId;
	}

	@Override
	public Day getDay() {
		return day;
	}

	@Override
	public void setDay(Day day) {
		this.day = day;
	}

	/**
	 * Example: a metric named "Weight" with source "scale" gives "Weight (scale)"; an unknown
	 * metric id with no source gives "?".
	 */
	@Override
	public String getDescription() {
		String name = "?";
		Metric metric = Metric.getMetric(getMetricId());
		if (metric != null)
		{
			name = metric.getName();
		}
		if (source != null) name += " (" + source + ")";
		return name;
	}

	@Override
	public boolean hasCalories() {
		return false;
	}

	@Override
	public double getCalories() {
		return 0;
	}
	
	/**
	 * Returns null when metricId has no Metric; otherwise returns whatever that metric maps unitId
	 * to.
	 */
	public Unit getUnit()
	{
		Metric metric = Metric.getMetric(getMetricId());
		if (metric == null) return null;
		return metric.getUnit(getUnitId());
	}
	
	@Override
	public String getUnits()
	{
		Unit unit = getUnit();
		String units = "<unknown>";
		if (unit != null) units = unit.getName();
		return units;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}
	
	@Override
	public String toString()
	{
		return getDay() + " : " + getAmount();
	}

	@Override
	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public String getSource() {
		return this.source;
	}

    public String getMeta() {
        return this.meta;
    }

    /**
     * Get meta data as JSONObject.
     *
     * @return JSON object
     */
    public JSONObject getMetaData() {
        JSONObject data = null;
        try {
            if (this.meta != null) {
                data = new JSONObject(this.meta);
            }
        } catch (JSONException e) {
        }
        if (data == null) {
            data = new JSONObject();
        }
        return data;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

	/**
	 * org.json drops a key whose value is put as null, so a null source or meta is left out of the
	 * result. meta is written as a string value, not as a nested object.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("biometricId", measurementId);
		json.put("metricId", metricId);
		json.put("unitId", unitId);
		json.put("userId", userId);
		json.put("source", source);
		json.put("amount", amount);
		json.put("meta", meta);
		json.put("type", "Biometric");
		
		JSONUtils.writeCommonDiaryEntry((DiaryEntry)this, json);
		return json;
	}

	@Override
	public Time getTime() {
		return this.time;
	}

	@Override
	public void setTime(Time time) {
		this.time = time;
	}

	@Override
	public Short getOffset() {
		return this.offset;
	}

	@Override
	public void setOffset(Short offset) {
		this.offset = offset;
	}

	/**
	 * Rebuilds an instance through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Biometric> CREATOR = new Parcelable.Creator<Biometric>() {
		@Override
		public Biometric createFromParcel(Parcel source) {
			return new Biometric(source);
		}

		@Override
		public Biometric[] newArray(int size) {
			return new Biometric[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
