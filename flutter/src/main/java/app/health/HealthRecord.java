package app.health;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public interface HealthRecord extends Parcelable {
    /**
     * Writes the values of this record out to a JSON object.
     */
    JSONObject toJson() throws JSONException;

    /* getters */
    SimpleDate getDate();

    /**
     * Read by RecordJsonWriter together with getDate, getOrder and getTime.
     */
    Short getOffset();

    int getOrder();

    TimeOfDay getTime();
}
