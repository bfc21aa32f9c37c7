/*
 * Copies the day, order, time and offset fields shared by diary entries to and from JSON, with the
 * read mirroring the write.
 */
package com.fenrovo.android.utils;

import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.Time;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    public static void writeCommonDiaryEntry(DiaryEntry entry, JSONObject obj) throws JSONException {
        obj.put("day", entry.getDay());
        obj.put("order", entry.getOrder());
        obj.putOpt("time", entry.getTime() != null ? entry.getTime().toString() : null);
        // putOpt skips null values, so an entry without a time writes neither a time nor an
        // offset.
        obj.putOpt("offset", entry.getTime() != null ? entry.getOffset() : null);
    }
    
    public static void readCommonDiaryEntry(DiaryEntry entry, JSONObject obj) throws JSONException {
        entry.setDay(new Day(obj.getString("day")));
        entry.setOrder(obj.getInt("order"));
        entry.setTime(Time.createTime(obj.optString("time", null)));
        // The offset is kept only alongside a time and defaults to 0 when the key is absent.
        entry.setOffset(entry.getTime() != null ? (short) obj.optInt("offset", 0) : null);
    }
}
