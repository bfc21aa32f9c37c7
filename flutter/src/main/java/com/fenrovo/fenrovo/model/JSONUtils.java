/*
 * Reads and writes the diary fields shared by every DiaryEntry: day, order, time and offset. time
 * and offset travel together, so an offset is kept only when a time exists.
 */
package com.fenrovo.fenrovo.model;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    public JSONUtils() {
    }

    /**
     * day and order are required, and getString and getInt throw when they are missing. time is
     * optional.
     */
    public static void readCommonDiaryEntry(DiaryEntry diaryEntry, JSONObject jsonObject) throws JSONException {
        diaryEntry.setDay(new Day(jsonObject.getString("day")));
        diaryEntry.setOrder(jsonObject.getInt("order"));
        diaryEntry.setTime(Time.createTime(jsonObject.optString("time", null)));
        // With a time, a missing offset defaults to 0; without a time, the offset is null.
        diaryEntry.setOffset(diaryEntry.getTime() != null ? (short) jsonObject.optInt("offset", 0) : null);
    }

    /**
     * putOpt skips null values, so when time is null neither "time" nor "offset" is written.
     */
    public static void writeCommonDiaryEntry(DiaryEntry diaryEntry, JSONObject jsonObject) throws JSONException {
        jsonObject.put("day", diaryEntry.getDay());
        jsonObject.put("order", diaryEntry.getOrder());
        jsonObject.putOpt("time", diaryEntry.getTime() != null ? diaryEntry.getTime().toString() : null);
        jsonObject.putOpt("offset", diaryEntry.getTime() != null ? diaryEntry.getOffset() : null);
    }
}
