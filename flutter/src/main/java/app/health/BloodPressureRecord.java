/*
 * Blood pressure reading that pairs systolic and diastolic values with an optional time and one
 * external id per value. It can be built directly, from a Parcel or from a JSON object, and
 * written back to a Parcel; it has no JSON output. CREATOR lets parcels rebuild it through the
 * Parcel constructor.
 */
package app.health;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureRecord implements Parcelable{

    public double diastolic;
    public double systolic;
    public TimeOfDay time;
    public String systolicExternalId;
    public String diastolicExternalId;

    public BloodPressureRecord(double systolic, double diastolic, TimeOfDay time, String systolicExternalId, String diastolicExternalId){
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.time = time;
        this.systolicExternalId = systolicExternalId;
        this.diastolicExternalId = diastolicExternalId;
    }

    /**
     * Reads systolic before diastolic, the reverse of the field declarations, to match
     * writeToParcel; both methods must keep the same order.
     */
    public BloodPressureRecord(Parcel in) {
        systolic = in.readDouble();
        diastolic = in.readDouble();
        time = in.readParcelable(TimeOfDay.class.getClassLoader());
        systolicExternalId = in.readString();
        diastolicExternalId = in.readString();
    }

    /**
     * systolicPressure and diastolicPressure are required: getDouble throws JSONException when
     * either is missing or not numeric.
     */
    public BloodPressureRecord(JSONObject input) throws JSONException {
        setSystolic(input.getDouble("systolicPressure"));
        setDiastolic(input.getDouble("diastolicPressure"));
        // The time is optional. An empty or literal null timeStamp is skipped, and a bad format is
        // logged and leaves time null.
        String timeStamp = input.optString("timeStamp");
        if(timeStamp != null)
        try {
            if (timeStamp != null && !timeStamp.isEmpty() && !timeStamp.equalsIgnoreCase("null"))
                setTime(new TimeOfDay(timeStamp));
        } catch (Exception e) {
            Log.e("SAMSUNG HEALTH: ", "invalid timeStamp format, using current time");
        }
        // set external id's
        setSystolicExternalId(input.getString("systolicExternalId"));
        // Like the systolic id, the diastolic id is required, because getString throws
        // JSONException when its key is missing.
        setDiastolicExternalId(input.getString("diastolicExternalId"));

    }

    public double getDiastolic() {
        return diastolic;
    }

    public String getSystolicExternalId() {
        return systolicExternalId;
    }

    public double getSystolic() {
        return systolic;
    }

    public TimeOfDay getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setDiastolicExternalId(String diastolicExternalId) {
        this.diastolicExternalId = diastolicExternalId;
    }

    public void setDiastolic(double diastolic) {
        this.diastolic = diastolic;
    }

    public void setSystolicExternalId(String systolicExternalId) {
        this.systolicExternalId = systolicExternalId;
    }

    public void setSystolic(double systolic) {
        this.systolic = systolic;
    }

    public void setTime(TimeOfDay time) {
        this.time = time;
    }

    /**
     * Time goes through writeParcelable, so a null time is written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(systolic);
        dest.writeDouble(diastolic);
        dest.writeParcelable(time, flags);
        dest.writeString(systolicExternalId);
        dest.writeString(diastolicExternalId);
    }

    public static final Parcelable.Creator<BloodPressureRecord> CREATOR = new Parcelable.Creator<BloodPressureRecord>() {
        @Override
        public BloodPressureRecord createFromParcel(Parcel in) {
            return new BloodPressureRecord(in);
        }

        @Override
        public BloodPressureRecord[] newArray(int size) {
            return new BloodPressureRecord[size];
        }
    };
}
