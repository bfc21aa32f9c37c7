/*
 * Health record for one biometric measurement that can be built from a Parcel or a JSON object and
 * written back to either form. The Parcel path carries every field, while the JSON constructor
 * reads only some of them. toJson adds a type tag plus the shared day, order, time and offset
 * fields through RecordJsonWriter. CREATOR rebuilds instances from parcels through the Parcel
 * constructor.
 */
package app.health;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BiometricRecord implements HealthRecord {

    public long biometricId;
    public int metricId;
    public int userId;
    public SimpleDate date;
    public double amount;
    public int unitId;
    public int order;
    public String source;
    public String meta;
    public TimeOfDay time;
    public Short offset;
    public String externalId;

    public BiometricRecord() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be made
     * to both.
     */
    public BiometricRecord(Parcel in) {
        biometricId = in.readLong();
        metricId = in.readInt();
        userId = in.readInt();
        date = in.readParcelable(SimpleDate.class.getClassLoader());
        amount = in.readDouble();
        unitId = in.readInt();
        order = in.readInt();
        // If reading source throws, source becomes an empty string and the error is logged, and
        // the remaining fields are still read.
        try {
            source = in.readString();
        }
        catch (Exception e) {
            source = "";
            Log.e("GOOGLE_FIT", e.getMessage(), e);
        }
        meta = in.readString();
        time = in.readParcelable(TimeOfDay.class.getClassLoader());
        // Offset is a boxed Short written with writeValue, so a null offset survives the round
        // trip.
        offset = (Short) in.readValue(Short.class.getClassLoader());
        externalId = in.readString();
    }
    public BiometricRecord(JSONObject input) throws JSONException {
        // Missing keys do not throw here: optLong and optInt give 0, optDouble gives NaN, and the
        // two-argument optString calls give null.
        biometricId = input.optLong("biometricId");
        metricId = input.optInt("metricId");
        unitId = input.optInt("unitId");
        amount = input.optDouble("amount");
        source = input.optString("source", null);
        // A nested meta object is stored as its JSON text; when the key is absent or is not an
        // object, meta is the empty string.
        JSONObject metaIn = input.optJSONObject("meta");
        if (metaIn == null)
            meta = "";
        else
            meta = metaIn.toString();
        // optString returns an empty string rather than null for a missing key, so the inner test
        // is what skips empty and literal null values. A parse failure is logged and leaves time
        // as it was, which is null for a new object.
        String timeStamp = input.optString("timeStamp");
        if(timeStamp != null)
        try {
            if (timeStamp != null && !timeStamp.isEmpty() && !timeStamp.equalsIgnoreCase("null"))
                setTime(new TimeOfDay(timeStamp));
        } catch (Exception e) {
            Log.e("SAMSUNG HEALTH: ", "invalid timeStamp format, using current time");
        }
        // optInt yields 0 when the key is missing, so after JSON parsing offset is 0 rather than
        // null.
        offset = (short) input.optInt("offset");
        externalId = input.optString("externalId", null);
        // userId is the only required key: getInt throws JSONException when it is missing or not a
        // number.
        userId = input.getInt("userId");
    }

    /**
     * put drops the key when the value is null, so a null source or externalId is left out of the
     * output. meta is written as a string, not as a nested object.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("biometricId", biometricId);
        json.put("metricId", metricId);
        json.put("unitId", unitId);
        json.put("userId", userId);
        json.put("source", source);
        json.put("amount", amount);
        json.put("meta", meta);
        json.put("type", "Biometric");
        json.put("externalId", externalId);
        RecordJsonWriter.writeCommonFields(this, json);
        return json;
    }

    public double getAmount() {
        return amount;
    }

    public String getExternalId() {
        return externalId;
    }

    public int getMetricId() {
        return metricId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public SimpleDate getDate() {
        return date;
    }

    public void setDate(SimpleDate date) {
        this.date = date;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setMetricId(int metricId) {
        this.metricId = metricId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Short getOffset() {
        return offset;
    }

    public int getOrder() {
        return order;
    }

    public TimeOfDay getTime() {
        return time;
    }

    public void setTime(TimeOfDay time) {
        this.time = time;
    }

    public void setTimeFromStrings(String timeStampStart, String timeStampEnd) {
        time = TimeOfDay.fromEpochSum(timeStampStart, timeStampEnd);
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return getDate() + " : " + getAmount();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(biometricId);
        dest.writeInt(metricId);
        dest.writeInt(userId);
        dest.writeParcelable(date, flags);
        dest.writeDouble(amount);
        dest.writeInt(unitId);
        dest.writeInt(order);
        dest.writeString(source);
        dest.writeString(meta);
        dest.writeParcelable(time, flags);
        dest.writeValue(offset);
        dest.writeString(externalId);
    }

    public static final Parcelable.Creator<BiometricRecord> CREATOR = new Parcelable.Creator<BiometricRecord>() {
        public BiometricRecord createFromParcel(Parcel in) {
            return new BiometricRecord(in);
        }

        public BiometricRecord[] newArray(int size) {
            return new BiometricRecord[size];
        }
    };
}
