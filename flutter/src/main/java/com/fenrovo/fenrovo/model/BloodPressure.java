/*
 * Holds one blood pressure reading: systolic and diastolic values, one shared timestamp, and a
 * separate external id for each value. It converts to and from a Parcel, where the Parcel
 * constructor reads in writeToParcel's order, and to and from JSON using the same key names both
 * ways. The timestamp is optional when reading JSON, but toJSON needs it set.
 */
package com.fenrovo.fenrovo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressure implements Parcelable {

    public static final Parcelable.Creator<BloodPressure> CREATOR = new Parcelable.Creator<BloodPressure>() {
        @Override
        public BloodPressure createFromParcel(Parcel in) {
            return new BloodPressure(in);
        }

        @Override
        public BloodPressure[] newArray(int size) {
            return new BloodPressure[size];
        }
    };

    private double systolicPressure;
    private double diastolicPressure;
    private Time timeStamp;
    private String systolicExternalId;
    private String diastolicExternalId;

    /**
     * Stores the values as given, with no range check and no check that systolic is above
     * diastolic.
     */
    public BloodPressure(double systolicPressure, double diastolicPressure, Time timeStamp, String systolicExternalId, String diastolicExternalId) {
        this.systolicPressure = systolicPressure;
        this.diastolicPressure = diastolicPressure;
        this.timeStamp = timeStamp;
        this.systolicExternalId = systolicExternalId;
        this.diastolicExternalId = diastolicExternalId;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    public BloodPressure(Parcel in) {
        systolicPressure = in.readDouble();
        diastolicPressure = in.readDouble();
        timeStamp = in.readParcelable(Time.class.getClassLoader());
        systolicExternalId = in.readString();
        diastolicExternalId = in.readString();
    }

    /**
     * Both pressures and both external ids are required, and getDouble and getString throw
     * JSONException when they are missing. The timestamp is optional.
     */
    public BloodPressure(JSONObject jsonObject) throws JSONException {
        setSystolicPressure(jsonObject.getDouble("systolicPressure"));
        setDiastolicPressure(jsonObject.getDouble("diastolicPressure"));
        String ts = jsonObject.optString("timeStamp");
        // optString gives "" for a missing key and "null" for a JSON null, and either leaves
        // timeStamp unset.
        if (ts != null && !ts.isEmpty() && !ts.equalsIgnoreCase("null")) {
            try {
                this.setTimeStamp(new Time(ts));
            } catch (Exception e) {
                Log.e("SAMSUNG HEALTH: ", "invalid timeStamp format, using current time");
            }
        }
        setSystolicExternalId(jsonObject.getString("systolicExternalId"));
        setDiastolicExternalId(jsonObject.getString("diastolicExternalId"));

    }
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDiastolicExternalId() {
        return diastolicExternalId;
    }

    public double getDiastolicPressure() {
        return diastolicPressure;
    }

    public String getSystolicExternalId() {
        return systolicExternalId;
    }

    public double getSystolicPressure() {
        return systolicPressure;
    }

    public Time getTimeStamp() {
        return timeStamp;
    }

    public void setDiastolicExternalId(String diastolicExternalId) {
        this.diastolicExternalId = diastolicExternalId;
    }

    public void setDiastolicPressure(double diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
    }

    public void setSystolicExternalId(String systolicExternalId) {
        this.systolicExternalId = systolicExternalId;
    }

    public void setSystolicPressure(double systolicPressure) {
        this.systolicPressure = systolicPressure;
    }

    public void setTimeStamp(Time timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Calls timeStamp.toString(), so an object built without a timestamp throws
     * NullPointerException here.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("systolicPressure", systolicPressure);
        jsonObject.put("diastolicPressure", diastolicPressure);
        jsonObject.put("timeStamp", this.timeStamp.toString());
        jsonObject.put("systolicExternalId",systolicExternalId);
        jsonObject.put("diastolicExternalId",diastolicExternalId);

        return jsonObject;
    }

    /**
     * The field order here defines the Parcel layout that BloodPressure(Parcel) reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(systolicPressure);
        dest.writeDouble(diastolicPressure);
        dest.writeParcelable(timeStamp, flags);
        dest.writeString(systolicExternalId);
        dest.writeString(diastolicExternalId);
    }
}
