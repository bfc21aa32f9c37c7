package com.samsung.android.sdk.healthdata;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Samsung Health Data SDK (not served by any registry): an object as a JSON
 * blob and back.
 */
public class HealthDataUtil {
    private static final Gson GSON = new Gson();

    public static byte[] getJsonBlob(Object object) {
        return GSON.toJson(object).getBytes(StandardCharsets.UTF_8);
    }

    public static <T> T getStructuredData(byte[] blob, Class<T> type) {
        return GSON.fromJson(new String(blob, StandardCharsets.UTF_8), type);
    }
}
