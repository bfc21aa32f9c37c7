/*
 * Tests the host's Samsung Health channel end to end. Records are seeded into the SDK store as if
 * Samsung Health wrote them, and importDay, backFill and cancelBackFill are called through
 * DartSide. export is checked by reading back only the records that carry the app's own package
 * name. The at, record, seed and own helpers turn a "y-m-d" day and a time of day into local-time
 * records and back.
 */
package com.fenrovo.fenrovo;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;

import com.fenrovo.fenrovo.model.Day;
import com.fenrovo.fenrovo.samsunghealth.ImportFromSamsungHealth;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

/** Samsung Health import and export through the host's channel (each test uses its own days). */
@RunWith(RobolectricTestRunner.class)
public class SamsungHealthTest {
    private static final String CHANNEL = MainActivity.SAMSUNG_HEALTH_CHANNEL;

    /** Samsung Health's own records, written as another app. */
    private final HealthDataStore samsungHealth = new HealthDataStore(new ContextWrapper(RuntimeEnvironment.getApplication()) {
        // Inserts made through this store carry Samsung Health's package name rather than the
        // app's, which keeps seeded records apart from the ones export writes; own tells them
        // apart by pkg_name.
        @Override
        public String getPackageName() {
            return "com.sec.android.app.shealth";
        }
    }, null);

    /**
     * JUnit builds a new instance for each test, so every test starts its own host.
     */
    private final DartSide dart = new DartSide();

    /**
     * Day months are one-based and Calendar's are zero-based, hence the minus one; for example
     * at("2024-3-5", 8, 0) is 08:00 local time on 5 March 2024, with seconds and milliseconds
     * cleared.
     */
    private static long at(String day, int hour, int minute) {
        Day date = new Day(day);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date.getYear(), date.getMonth() - 1, date.getDay(), hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * Every record gets start_time and the default zone's offset at that instant. values alternate
     * field name and value: a Long is stored with putLong, an Integer with putInt, and any other
     * Number as a float, so record(t, "weight", 70.5f) stores weight 70.5. An odd count of values
     * throws on the missing last value.
     */
    private static HealthData record(long start, Object... values) {
        HealthData data = new HealthData();
        data.putLong("start_time", start);
        data.putLong("time_offset", TimeZone.getDefault().getOffset(start));
        for (int i = 0; i < values.length; i += 2) {
            if (values[i + 1] instanceof Long) {
                data.putLong((String) values[i], (Long) values[i + 1]);
            } else if (values[i + 1] instanceof Integer) {
                data.putInt((String) values[i], (Integer) values[i + 1]);
            } else {
                data.putFloat((String) values[i], ((Number) values[i + 1]).floatValue());
            }
        }
        return data;
    }

    /**
     * type is a suffix, so ".weight" is inserted as com.samsung.health.weight.
     */
    private void seed(String type, HealthData data) {
        HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder()
                .setDataType("com.samsung.health" + type).build();
        request.addHealthData(data);
        new HealthDataResolver(samsungHealth, null).insert(request);
    }

    /** The app's own records of the type on the day. */
    private List<HealthData> own(String type, String day) {
        List<HealthData> found = new ArrayList<>();
        // The range runs from local midnight for 86400000 ms, one 24-hour day, keyed on start_time
        // with time_offset.
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType("com.samsung.health" + type)
                .setLocalTimeRange("start_time", "time_offset", at(day, 0, 0), at(day, 0, 0) + 86400000L).build();
        // found is filled by the result listener, keeping only records whose pkg_name is the app's
        // package.
        new HealthDataResolver(samsungHealth, null).read(request).setResultListener(result -> {
            for (HealthData data : result) {
                if ("com.fenrovo.android".equals(data.getString("pkg_name"))) {
                    found.add(data);
                }
            }
        });
        return found;
    }

    /**
     * Keys and values alternate, for example args("day", day, "userId", "42").
     */
    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }

    /** What each imported entry is: its metric and unit ids, or its exercise name and amounts. */
    private TreeSet<String> importDay(String day) throws Exception {
        // userId is "42" in every import, matching the userId in the exported JSON below.
        JSONArray entries = new JSONArray((String) dart.call(CHANNEL, "importDay", args("day", day, "userId", "42")));
        // A sorted set, so the order of the entries does not matter and two entries with the same
        // summary count once.
        TreeSet<String> kinds = new TreeSet<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            kinds.add(entry.getString("type").equals("Biometric")
                    ? entry.getInt("metricId") + "/" + entry.getInt("unitId") + " " + entry.getDouble("amount")
                    : entry.getString("name") + " " + entry.getDouble("minutes") + " " + entry.getDouble("calories"));
        }
        return kinds;
    }

    @Test
    public void importDayGivesTheDaysRecordsAsDiaryEntries() throws Exception {
        String day = "2024-3-5";
        seed(".weight", record(at(day, 8, 0), "weight", 70.5f));
        seed(".heart_rate", record(at(day, 9, 0), "heart_rate", 64L));
        seed(".blood_pressure", record(at(day, 9, 5), "systolic", 120f, "diastolic", 80f));
        seed(".blood_glucose", record(at(day, 10, 0), "glucose", 5.5f));
        seed(".sleep", record(at(day, 0, 0) - 3600000L, "end_time", at(day, 7, 0)));
        seed(".exercise", record(at(day, 18, 0), "exercise_type", 1002, "duration", 1800000L, "calorie", 250f));
        seedBurned(day, 420f);

        assertEquals(new TreeSet<>(Arrays.asList("1/1 70.5", "3/5 64.0", "4/6 120.0", "5/7 80.0", "6/8 5.5",
                "764/763 8.0", "Running  (Samsung Health) 30.0 -250.0", "_calories_burned_ (Samsung Health) 0.0 -420.0")),
                importDay(day));
    }

    /**
     * Takes the full type name, because the burned-calories type is not under the
     * com.samsung.health prefix that seed adds.
     */
    private static HealthDataResolver.InsertRequest insert(String type, HealthData data) {
        HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder().setDataType(type).build();
        request.addHealthData(data);
        return request;
    }

    private void seedBurned(String day, float calories) {
        // day_time adds the zone offset to local midnight. In a zone two hours ahead of UTC, local
        // midnight is 22:00 UTC the evening before, and adding 7200000 ms gives 00:00 UTC of the
        // day itself.
        HealthData burned = record(at(day, 0, 0), "active_calorie", calories);
        burned.putLong("day_time", at(day, 0, 0) + TimeZone.getDefault().getOffset(at(day, 0, 0)));
        new HealthDataResolver(samsungHealth, null).insert(insert("com.samsung.shealth.calories_burned", burned));
    }

    @Test
    public void importKeepsToTheDayAndSleepThatEndsOnIt() throws Exception {
        String day = "2024-4-10";
        seedBurned("2024-4-11", 999f);
        seedBurned(day, 300f);
        seed(".weight", record(at(day, 0, 0) - 60000L, "weight", 60f));
        seed(".weight", record(at(day, 23, 59), "weight", 61f));
        seed(".weight", record(at("2024-4-11", 0, 0), "weight", 62f));
        // ended the day before, and ends on the day
        seed(".sleep", record(at(day, 0, 0) - 10 * 3600000L, "end_time", at(day, 0, 0) - 3 * 3600000L));
        seed(".sleep", record(at(day, 13, 0), "end_time", at(day, 14, 30)));

        assertEquals(new TreeSet<>(Arrays.asList("1/1 61.0", "764/763 1.5", "_calories_burned_ (Samsung Health) 0.0 -300.0")),
                importDay(day));
    }

    @Test
    public void backFillImportsEachDayToToday() throws Exception {
        // A start two days back gives three days up to today, each a key in the JSON object
        // backFill answers; only the start day holds the seeded weight.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -2);
        String startDay = new Day(calendar.getTimeInMillis()).toString();
        seed(".weight", record(at(startDay, 7, 0), "weight", 80f));

        JSONObject days = new JSONObject((String) dart.call(CHANNEL, "backFill", args("userId", "42", "startDay", startDay)));

        assertEquals(3, days.length());
        assertEquals(1, days.getJSONArray(startDay).length());
    }

    @Test
    public void cancelledBackFillAnswersCancelled() {
        // send does not settle, so the backFill is still running when cancelBackFill is called.
        // The settle inside that call then lets backFill answer: an error whose message is
        // "cancelled".
        Object[] backFill = dart.send(CHANNEL, "backFill", args("userId", "42", "startDay", "2024-1-1"));
        dart.call(CHANNEL, "cancelBackFill", null);

        assertEquals(Arrays.asList("cancelled", "error"), Arrays.asList(backFill));
    }

    /**
     * The first %s is the weight amount. The second is appended after the weight entry, either
     * empty or a further entry starting with a comma, such as GLUCOSE.
     */
    private static final String BIOMETRICS = "{\"biometrics\":[{\"metricId\":1,\"unitId\":1,\"amount\":%s,\"timeStamp\":\"08:00\","
            + "\"externalId\":\"w1\",\"userId\":42}%s]}";
    private static final String GLUCOSE = ",{\"metricId\":6,\"unitId\":8,\"amount\":5.5,\"timeStamp\":\"08:00\","
            + "\"externalId\":\"g1\",\"userId\":42}";

    /**
     * Exports one day with a weight, one blood-pressure pair and two nutrient lists; the asserts
     * read 500 and 95 back as water and caffeine intake and 1800 as the nutrition calorie value.
     */
    private void export(String day, String weight, String more) {
        dart.call(CHANNEL, "export", args("day", day, "userId", "42",
                "biometrics", String.format(BIOMETRICS, weight, more),
                "bloodPressures", "{\"bloodPressures\":[{\"systolicPressure\":120.0,\"diastolicPressure\":80.0,"
                        + "\"timeStamp\":\"08:30\",\"systolicExternalId\":\"bp1\",\"diastolicExternalId\":\"bp2\"}]}",
                "nutrients", "{\"nutrients\":[{\"id\":255,\"amount\":500.0},{\"id\":262,\"amount\":95.0},{\"id\":203,\"amount\":9.0}]}",
                "nutrition", "{\"nutrients\":[{\"id\":208,\"amount\":1800.0},{\"id\":203,\"amount\":90.0}]}"));
    }

    @Test
    public void exportingADayTwiceLeavesOneRecordOfEachThatAnImportReadsAsTheAppsOwn() {
        String day = "2024-5-20";
        export(day, "70.5", "");
        export(day, "70.5", "");

        // Each own call reads its type again, so the counts below check that the second export
        // replaced rather than added records.
        assertEquals(70.5f, own(".weight", day).get(0).getFloat("weight"), 0);
        assertEquals(80f, own(".blood_pressure", day).get(0).getFloat("diastolic"), 0);
        assertEquals(500f, own(".water_intake", day).get(0).getFloat("amount"), 0);
        assertEquals(95f, own(".caffeine_intake", day).get(0).getFloat("amount"), 0);
        assertEquals(1800f, own(".nutrition", day).get(0).getFloat("calorie"), 0);
        assertEquals(Arrays.asList(1, 1, 1, 1, 1), Arrays.asList(own(".weight", day).size(), own(".blood_pressure", day).size(),
                own(".water_intake", day).size(), own(".caffeine_intake", day).size(), own(".nutrition", day).size()));

        List<String> externalIds = new ArrayList<>();
        // The callback's biometric and blood-pressure maps are keyed by external id. The app's own
        // records are expected back as w1 and bp1 only, without the diastolic id bp2.
        new ImportFromSamsungHealth(new Day(day), "0", samsungHealth, (success, entries, biometrics, bloodPressures) -> {
            externalIds.addAll(biometrics.keySet());
            externalIds.addAll(bloodPressures.keySet());
        }, dart.activity, true).startImport();
        // The import finishes on background work, so settle runs it and its callback before the
        // ids are checked.
        DartSide.settle();
        assertEquals(Arrays.asList("w1", "bp1"), externalIds);
    }

    @Test
    public void exportWritesWholeNumberAmounts() {
        String day = "2024-5-22";
        // JSON whole numbers such as 500 and 1800 still come back as float amounts of 500 and
        // 1800.
        dart.call(CHANNEL, "export", args("day", day, "userId", "42",
                "nutrients", "{\"nutrients\":[{\"id\":255,\"amount\":500}]}",
                "nutrition", "{\"nutrients\":[{\"id\":208,\"amount\":1800}]}"));

        assertEquals(500f, own(".water_intake", day).get(0).getFloat("amount"), 0);
        assertEquals(1800f, own(".nutrition", day).get(0).getFloat("calorie"), 0);
    }

    @Test
    public void exportMatchesRecordsByExternalIdToUpdateOrDeleteThem() {
        String day = "2024-5-21";
        // The first export holds weight w1 and glucose g1. The second holds only the weight, now
        // 71.0, so the weight record keeps its datauuid but takes the new value, and the glucose
        // record is removed.
        export(day, "70.5", GLUCOSE);
        String weightUuid = own(".weight", day).get(0).getString("datauuid");

        export(day, "71.0", "");

        assertEquals(weightUuid, own(".weight", day).get(0).getString("datauuid"));
        assertEquals(71f, own(".weight", day).get(0).getFloat("weight"), 0);
        assertEquals(0, own(".blood_glucose", day).size());
    }
}
