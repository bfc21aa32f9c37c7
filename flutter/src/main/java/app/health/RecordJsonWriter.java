/*
 * Writes the day, order, time and offset fields that health records share into a JSON object.
 */
package app.health;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecordJsonWriter {

    public static void writeCommonFields(HealthRecord record, JSONObject json) throws JSONException {
        json.put("day", record.getDate());
        json.put("order", record.getOrder());
        json.putOpt("time", record.getTime() != null ? record.getTime().toString() : null);
        // putOpt skips null values, and offset is written only when a time is present.
        json.putOpt("offset", record.getTime() != null ? record.getOffset() : null);
    }
}
