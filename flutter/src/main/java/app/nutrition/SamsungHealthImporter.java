/*
 * Imports one day of Samsung Health data for one profile into the app's biometric and exercise
 * records and hands them to a callback in one batch. startImport moves to the UI thread. runImport
 * then works out the day's bounds and time-zone offset and calls readType once per type in
 * TimeRanges.allTypes. readType sends an asynchronous read whose result goes to a handler for that
 * type. Every handler and every failed send bumps the shared pendingReads counter and ends in
 * finishIfDone, which reports once the count reaches expectedReads and then resets the counters
 * and collections. trackExternalIds decides both which source packages are accepted and whether
 * records are also indexed by external id for the callback.
 */
package app.nutrition;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.health.BiometricRecord;
import app.health.BloodPressureRecord;
import app.health.ExerciseRecord;
import app.health.HealthCustomData;
import app.health.SimpleDate;
import app.googlefit.DayBounds;

import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SamsungHealthImporter {
    public static final String TAG = "b0";
    public ImportCallback callback;
    public Context context;
    public HealthDataStore healthStore;
    public SimpleDate day;
    public String profileId;
    public boolean trackExternalIds;
    /**
     * Collects BiometricRecord and ExerciseRecord objects from every handler in arrival order;
     * this same list object is handed to the callback and then cleared.
     */
    public ArrayList entries = new ArrayList<>();
    /**
     * Filled only when trackExternalIds is set, keyed by HealthCustomData.getExternalId of the
     * source row; the first record stored for a key is kept.
     */
    public HashMap biometricsByExternalId = new HashMap<>();
    public HashMap bloodPressureByExternalId = new HashMap<>();
    /**
     * Counts types that have answered since the last report, whether their read was handled or
     * failed to send; finishIfDone compares it with expectedReads.
     */
    public int pendingReads = 0;
    /**
     * Counts only failed sends; when it alone reaches expectedReads the import reports false.
     */
    private int failedReads = 0;
    /**
     * Fixed at construction from the size of TimeRanges.allTypes, so it has to equal the number of
     * types that actually get counted, or no report is made.
     */
    public int expectedReads = TimeRanges.allTypes.size();

    /**
     * Implementations receive the live collections, which are cleared right after onImportComplete
     * returns, so anything kept must be copied before returning.
     */
    public interface ImportCallback {
        /**
         * Called once per completed import with success true, including when some requests failed,
         * and false when every request failed.
         */
        void onImportComplete(boolean success, ArrayList entries, HashMap biometricsByExternalId, HashMap bloodPressureByExternalId);
    }

    /**
     * profileId must parse as an int, since every handler calls Integer.parseInt on it for each
     * record it builds.
     */
    public SamsungHealthImporter(
            SimpleDate day, String profileId, HealthDataStore healthStore, ImportCallback callback,
            Context context, boolean trackExternalIds
        ) {
        this.callback = callback;
        this.day = day;
        this.profileId = profileId;
        this.context = context;
        this.healthStore = healthStore;
        this.trackExternalIds = trackExternalIds;
    }

    /**
     * context must be an Activity because it is cast to one; runImport then runs on that
     * Activity's UI thread.
     */
    public void startImport() {
        ((Activity) this.context).runOnUiThread(() -> runImport());
    }

    /**
     * With a null day it logs and returns without issuing reads or calling the callback. An
     * exception while computing bounds, or one thrown by readType while building requests outside
     * its own try block, is caught here and ends the loop, leaving later types unread.
     */
    public final void runImport() {
        if (day == null) {
            Log.e(TAG, "ImportFromSamsungHealth:runImport day is NULL!!!");
            return;
        }
        try {
            Log.e(TAG, "ImportFromSamsungHealth:runImport day: " + day.toString());
            long dayStart = DayBounds.startMillis(day);
            long dayEnd = TimeRanges.clampedEndMillis(day);
            // The offset is taken from the start of the day being imported.
            long timezoneOffset = TimeRanges.getTimeZoneOffset(dayStart);

            // Each iteration only starts a read; results are handled later by the listeners, not
            // inside this loop.
            for (Object type: TimeRanges.allTypes) {
                readType(type.toString(), dayStart, dayEnd, timezoneOffset);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error importing from Samsung Health: " + e.getMessage());
        }
    }

    /**
     * Builds three requests and sends the one that fits the type: a local-time range over the day
     * for most types, a range reaching one day earlier for sleep, and a day_time filter for
     * calories burned. All millis are shifted by timezoneOffset first; with an offset of
     * 3,600,000, a day starting at 0 is sent as a range starting at 3,600,000. A type with no case
     * in the switch gets no read and is never counted.
     */
    public final void readType(String type, Long dayStart, Long dayEnd, Long timezoneOffset) {
        HealthDataResolver resolver = new HealthDataResolver(this.healthStore, null);

        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType(type)
                .setLocalTimeRange("start_time", "time_offset",
                        dayStart + timezoneOffset,
                        dayEnd + timezoneOffset)
                .build();

        // Sleep sessions may start on the previous day, so the range reaches back one day
        HealthDataResolver.ReadRequest sleeprequest = new HealthDataResolver.ReadRequest.Builder()
                .setDataType(type)
                .setLocalTimeRange("start_time", "time_offset",
                        dayStart - 24*60*60*1000 + timezoneOffset,
                        dayEnd + timezoneOffset)
                .build();

        // Calories use a half-open filter on day_time, at least the shifted start and below the
        // shifted end, instead of a start_time range.
        HealthDataResolver.ReadRequest caloriesrequest = new HealthDataResolver.ReadRequest.Builder()
                .setDataType(type)
                .setFilter(
                    HealthDataResolver.Filter.and(
                        HealthDataResolver.Filter.greaterThanEquals("day_time", dayStart + timezoneOffset),
                        HealthDataResolver.Filter.lessThan("day_time", dayEnd  + timezoneOffset)
                    )
                )
                .build();

        try {
            switch (type) {
                case "com.samsung.health.weight":
                    // Lambda listeners route each simple measurement type to its read method,
                    // which supplies unit, metric and field to addMeasurements.
                    resolver.read(request).setResultListener(result -> {
                        readWeight(result);
                    });
                    break;
                case "com.samsung.health.height":
                    resolver.read(request).setResultListener(result -> {
                        readHeight(result);
                    });
                    break;
                case "com.samsung.health.waist_circum":
                    resolver.read(request).setResultListener(result -> {
                        readWaistCircum(result);
                    });
                    break;
                case "com.samsung.health.blood_glucose":
                    resolver.read(request).setResultListener(result -> {
                        readGlucose(result);
                    });
                    break;
                case "com.samsung.health.body_temperature":
                    resolver.read(request).setResultListener(result -> {
                        readTemperature(result);
                    });
                    break;
                case "com.samsung.health.total_cholesterol":
                    resolver.read(request).setResultListener(result -> {
                        readTotalCholesterol(result);
                    });
                    break;
                case "com.samsung.health.triglyceride":
                    resolver.read(request).setResultListener(result -> {
                        readTriglyceride(result);
                    });
                    break;
                case "com.samsung.shealth.calories_burned":
                    resolver.read(caloriesrequest).setResultListener(caloriesListener);
                    break;
                case "com.samsung.health.blood_pressure":
                    resolver.read(request).setResultListener(bloodPressureListener);
                    break;
                case "com.samsung.health.exercise":
                    resolver.read(request).setResultListener(exerciseListener);
                    break;
                case "com.samsung.health.heart_rate":
                    resolver.read(request).setResultListener(heartRateListener);
                    break;
                case "com.samsung.health.sleep":
                    resolver.read(sleeprequest).setResultListener(sleepListener);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getClass().getName() + " - " + e.getMessage());
            Log.d(TAG, "Reading health data fails for " + type);
            // A failed send still counts as an answered type, so the import can finish when other
            // types succeed.
            this.pendingReads += 1;
            this.failedReads += 1;
            // When every expected type failed, report false here and reset the same state
            // finishIfDone resets; otherwise finishIfDone decides, reporting true if this failure
            // was the last type to answer.
            if (this.failedReads == this.expectedReads) {
                callback.onImportComplete(false, entries, trackExternalIds ? biometricsByExternalId : null,
                        trackExternalIds ? bloodPressureByExternalId : null);
                this.pendingReads = 0;
                this.failedReads = 0;
                entries.clear();
                biometricsByExternalId.clear();
                bloodPressureByExternalId.clear();
            } else {
                finishIfDone();
            }
        }
    }

    /**
     * These listener fields wrap the handlers whose results need more than addMeasurements; each
     * is created once per importer and reused by every readType call.
     */
    public final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> caloriesListener =
            new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
                @Override
                public void onResult(HealthDataResolver.ReadResult result) {
                    onCaloriesResult(result);
                }
            };

    public final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> exerciseListener =
            new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
                @Override
                public void onResult(HealthDataResolver.ReadResult result) {
                    onExerciseResult(result);
                }
            };

    public final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> sleepListener =
            new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
                @Override
                public void onResult(HealthDataResolver.ReadResult result) {
                    onSleepResult(result);
                }
            };

    public final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> heartRateListener =
            new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
                @Override
                public void onResult(HealthDataResolver.ReadResult result) {
                    onHeartRateResult(result);
                }
            };

    public final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> bloodPressureListener =
            new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
                @Override
                public void onResult(HealthDataResolver.ReadResult result) {
                    onBloodPressureResult(result);
                }
            };

    /**
     * Each read method fixes the unit id, metric id and float field for one measurement type; for
     * example, readHeight reads field height and stores it with unit 3 and metric 2.
     */
    public final void readWeight(HealthDataResolver.ReadResult result) { addMeasurements(result, 1, 1, "weight"); }

    public final void readHeight(HealthDataResolver.ReadResult result) { addMeasurements(result, 3, 2, "height"); }

    public final void readWaistCircum(HealthDataResolver.ReadResult result) { addMeasurements(result, 14, 9, "waist_circum"); }

    public final void readGlucose(HealthDataResolver.ReadResult result) { addMeasurements(result, 8, 6, "glucose"); }

    public final void readTemperature(HealthDataResolver.ReadResult result) { addMeasurements(result, 10, 7,"temperature"); }

    public final void readTotalCholesterol(HealthDataResolver.ReadResult result) { addMeasurements(result, 17, 10, "total_cholesterol"); }

    public final void readTriglyceride(HealthDataResolver.ReadResult result) { addMeasurements(result, 23, 13, "triglyceride"); }

    /**
     * Counts the answer first, then turns every row from an accepted source into a BiometricRecord
     * for this.day with the row's datauuid as external id. The finally block closes the result and
     * calls finishIfDone even if a row throws, so the type is still counted.
     */
    public final void addMeasurements(HealthDataResolver.ReadResult result, int unitId, int metricId, String field) {
        this.pendingReads += 1;
        try {
            Iterator<HealthData> iterator = result.iterator();
            while (iterator.hasNext()) {
                HealthData ad;
                ad = iterator.next();
                String source = ad.getString("pkg_name");
                if (isAllowedSource(source)) {
                    BiometricRecord bioRecord = new BiometricRecord();
                    bioRecord.setDate(this.day);
                    bioRecord.setTimeFromStrings(ad.getString("start_time"), "0");
                    bioRecord.setUserId(Integer.parseInt(this.profileId));
                    bioRecord.setExternalId(ad.getString("datauuid"));
                    bioRecord.setSource("Samsung Health");
                    bioRecord.setUnitId(unitId);
                    bioRecord.setMetricId(metricId);
                    bioRecord.setAmount((float) ad.getFloat(field));
                    this.entries.add(bioRecord);
                    if (trackExternalIds) storeBiometric(bioRecord, ad);
                }
            }
        } finally {
            result.close();
            finishIfDone();
        }
    }

    /**
     * The id is fixed per profile and day, for example activeEnergySH_42_ followed by the day's
     * text for profile 42, so at most one active energy record is made for that day.
     */
    public final String activeEnergyExternalId() {
        return "activeEnergySH_" + this.profileId + "_" + this.day.toString();
    }

    public final String heartRateExternalId() {
        return "currentHeartRateSH_" + this.profileId + "_" + this.day.toString();
    }

    /**
     * Only the first row is used, because of the break at the end of the loop. Its active_calorie
     * is stored negated, so 250 becomes -250. Rows here are not checked with isAllowedSource.
     */
    public final void onCaloriesResult(HealthDataResolver.ReadResult result) {
        pendingReads += 1;
        try {
            Iterator<HealthData> iterator = result.iterator();
            while (iterator.hasNext()) {
                HealthData ad = iterator.next();

                ExerciseRecord exerciseRecord = new ExerciseRecord();
                exerciseRecord.setSource("Samsung Health");
                exerciseRecord.setDate(this.day);
                exerciseRecord.setTimeFromStrings(ad.getString("start_time"), "0");
                exerciseRecord.setUserId(Integer.parseInt(this.profileId));
                exerciseRecord.setExternalId(activeEnergyExternalId());
                setLabel(exerciseRecord, "_calories_burned_");
                exerciseRecord.setCalories(-ad.getFloat("active_calorie"));
                this.entries.add(exerciseRecord);
                break;
            }
        } finally {
            result.close();
            finishIfDone();
        }
    }

    /**
     * Walks the whole result to keep only the final row, then imports it if its source is
     * accepted. Its external id comes from heartRateExternalId, fixed per profile and day, and not
     * from the row's datauuid.
     */
    public final void onHeartRateResult(HealthDataResolver.ReadResult result) {
        pendingReads += 1;
        try {
            Iterator<HealthData> iterator = result.iterator();
            HealthData ad = null;

            // Only the last sample of the day is imported
            boolean hasNext = false;
            while (iterator.hasNext()) {
                hasNext = true;
                ad = iterator.next();
            }

            if (hasNext) {
                String source = ad.getString("pkg_name");
                if (isAllowedSource(source)) {
                    BiometricRecord bioRecord = new BiometricRecord();
                    bioRecord.setDate(this.day);
                    bioRecord.setTimeFromStrings(ad.getString("start_time"), "0");
                    bioRecord.setUserId(Integer.parseInt(this.profileId));
                    bioRecord.setExternalId(heartRateExternalId());
                    bioRecord.setSource("Samsung Health");
                    bioRecord.setUnitId(5);
                    bioRecord.setMetricId(3);
                    // heart_rate is read as a long, unlike the float fields used by
                    // addMeasurements.
                    bioRecord.setAmount(ad.getLong("heart_rate"));
                    this.entries.add(bioRecord);
                    if (trackExternalIds) storeBiometric(bioRecord, ad);
                }
            }
        } finally {
            result.close();
            finishIfDone();
        }
    }

    /**
     * Indexes a blood pressure pair by the row's external id; null or empty ids are skipped, and a
     * repeated id is logged while the first record is kept.
     */
    public final void storeBloodPressure(BloodPressureRecord record, HealthData healthData) {
        String externalId = HealthCustomData.getExternalId(healthData);
        if (externalId != null && !externalId.isEmpty()) {
            if (bloodPressureByExternalId.containsKey(externalId)) {
                Log.e(TAG, "duplicate crono bloodPressure externalId: " + externalId);
            } else {
                bloodPressureByExternalId.put(externalId, record);
            }
        }
    }

    /**
     * Same rule as storeBloodPressure for biometric records: no entry for a null or empty id, and
     * the first record per id is kept.
     */
    public final void storeBiometric(BiometricRecord record, HealthData healthData) {
        String externalId = HealthCustomData.getExternalId(healthData);
        if (externalId != null && !externalId.isEmpty()) {
            if (biometricsByExternalId.containsKey(externalId)) {
                Log.e(TAG, "duplicate crono biometric externalId: " + externalId);
            } else {
                biometricsByExternalId.put(externalId, record);
            }
        }
    }

    /**
     * Each accepted row can yield two records: systolic with unit 6 and metric 4, and diastolic
     * with unit 7 and metric 5. Their external ids are the row's datauuid plus _systolic or
     * _diastolic. A zero reading produces no record for that half.
     */
    public final void onBloodPressureResult(HealthDataResolver.ReadResult result) {
        pendingReads += 1;
        try {
            for (HealthData ad : result) {
                String source = ad.getString("pkg_name");
                if (isAllowedSource(source)) {
                    BiometricRecord bpSystolicRecord = new BiometricRecord();
                    BiometricRecord bpDiastolicRecord = new BiometricRecord();
                    String dataId = ad.getString("datauuid");

                    // Set once a systolic record is added. The paired BloodPressureRecord is
                    // stored only when both halves are non-zero and trackExternalIds is set. The
                    // two BiometricRecords go only to entries, never to biometricsByExternalId.
                    boolean hasRecords = false;
                    bpSystolicRecord.setAmount((float) ad.getFloat("systolic"));
                    if (bpSystolicRecord.getAmount() != 0) {
                        bpSystolicRecord.setDate(this.day);
                        bpSystolicRecord.setTimeFromStrings(ad.getString("start_time"), "0");
                        bpSystolicRecord.setUserId(Integer.parseInt(this.profileId));
                        bpSystolicRecord.setExternalId(dataId + "_systolic");
                        bpSystolicRecord.setSource("Samsung Health");
                        bpSystolicRecord.setUnitId(6);
                        bpSystolicRecord.setMetricId(4);
                        bpSystolicRecord.setAmount((float) ad.getFloat("systolic"));
                        this.entries.add(bpSystolicRecord);
                        hasRecords = true;
                    }

                    bpDiastolicRecord.setAmount((float) ad.getFloat("diastolic"));
                    if (bpDiastolicRecord.getAmount() != 0) {
                        bpDiastolicRecord.setDate(this.day);
                        bpDiastolicRecord.setTimeFromStrings(ad.getString("start_time"), "0");
                        bpDiastolicRecord.setUserId(Integer.parseInt(this.profileId));
                        bpDiastolicRecord.setExternalId(dataId + "_diastolic");
                        bpDiastolicRecord.setSource("Samsung Health");
                        bpDiastolicRecord.setUnitId(7);
                        bpDiastolicRecord.setMetricId(5);
                        this.entries.add(bpDiastolicRecord);
                        if (trackExternalIds && hasRecords)
                            storeBloodPressure(
                                new BloodPressureRecord(
                                    bpSystolicRecord.getAmount(),
                                    bpDiastolicRecord.getAmount(),
                                    bpSystolicRecord.getTime(),
                                    dataId,
                                    dataId
                                ),
                                ad
                            );
                    }
                }
            }
        } finally {
            result.close();
            finishIfDone();
        }
    }

    /**
     * Imports every row without a source check and names it from exercise_type. Code 0 takes the
     * free-text exercise_custom_type, other codes are looked up in exerciseTypeNames, and a name
     * that is still null becomes other.
     */
    public final void onExerciseResult(HealthDataResolver.ReadResult result) {
        this.pendingReads += 1;
        try {
            Iterator<HealthData> iterator = result.iterator();
            while (iterator.hasNext()) {
                HealthData ad;
                ad = iterator.next();
                ExerciseRecord exerciseRecord = new ExerciseRecord();
                exerciseRecord.setSource("Samsung Health");
                exerciseRecord.setDate(this.day);
                exerciseRecord.setTimeFromStrings(ad.getString("start_time"), "0");
                exerciseRecord.setUserId(Integer.parseInt(this.profileId));
                exerciseRecord.setExternalId(ad.getString("datauuid"));
                int type = ad.getInt("exercise_type");
                String _label;
                if (type == 0){
                    _label = ad.getString("exercise_custom_type");
                } else {
                    _label = (String) exerciseTypeNames.get(type);
                }
                if (_label == null) {
                    _label = "other";
                }
                setLabel(exerciseRecord, _label);
                // Integer division truncates: a duration of 2,700,000 ms gives 45 minutes, and
                // 119,999 ms gives 1.
                exerciseRecord.setMinutes(ad.getLong("duration")/60000);
                // Calories are stored negated, as in onCaloriesResult.
                exerciseRecord.setCalories(-ad.getFloat("calorie"));
                this.entries.add(exerciseRecord);
            }
        } finally {
            result.close();
            finishIfDone();
        }
    }

    /**
     * Appends the source in parentheses. Most names in exerciseTypeNames end with a space, so
     * "Walking " becomes "Walking  (Samsung Health)" with two spaces.
     */
    public final void setLabel(ExerciseRecord exerciseRecord, String label) {
        label = String.format("%s (%s)", label, "Samsung Health");
        exerciseRecord.setName(label);
    }

    // When tracking external ids only entries written by Fenrovo are accepted, otherwise only foreign ones
    public final boolean isAllowedSource(String source){
        // source must be non-null, because contains is called on it. Matching is by substring, so
        // any package name that contains the string counts as a match.
        return (trackExternalIds)
                ? source.contains("com.fenrovo.android")
                : !source.contains("com.fenrovo.android");
    }

    /**
     * The sleep request reaches back a day, so a session is kept only when its end_time lies
     * between the day's start and end from TimeRanges, both ends inclusive. For example, a session
     * from 23:00 the previous evening to 07:00 is kept, with an amount of 28,800,000 / 3,600,000 =
     * 8.0 hours.
     */
    public final void onSleepResult(HealthDataResolver.ReadResult result) {
        this.pendingReads += 1;
        try {
            Iterator<HealthData> iterator = result.iterator();
            long start = TimeRanges.startOfDayMillis(this.day);
            long end = TimeRanges.endOfDayMillis(this.day);
            while (iterator.hasNext()) {
                HealthData ad;
                ad = iterator.next();
                if (ad.getLong("end_time") >= start && ad.getLong("end_time") <= end) {
                    BiometricRecord sleepRecord = new BiometricRecord();
                    sleepRecord.setTimeFromStrings(ad.getString("start_time"), "0");
                    sleepRecord.setDate(this.day);
                    sleepRecord.setUserId(Integer.parseInt(this.profileId));
                    sleepRecord.setExternalId(ad.getString("datauuid"));
                    sleepRecord.setSource("Samsung Health");
                    sleepRecord.setUnitId(763);
                    sleepRecord.setMetricId(764);
                    long diff = ad.getLong("end_time") - ad.getLong("start_time");
                    // Sessions of zero or negative length are dropped without the log used for
                    // out-of-day sessions.
                    if (diff > 0) {
                        sleepRecord.setAmount((diff / (double) (1000 * 60 * 60)));
                        this.entries.add(sleepRecord);
                        if (trackExternalIds) storeBiometric(sleepRecord, ad);
                    }
                } else {
                    Log.d(TAG, "omitting sleep from import, as end date doesn't match day: " + this.day.toString());
                }
            }
        } finally {
            result.close();
            finishIfDone();
        }
    }

    // Reports the collected entries once every requested data type has answered
    public final void finishIfDone() {
        // The batch ends only when the count equals expectedReads. The reset afterwards lets the
        // same instance run another import.
        if (this.pendingReads == this.expectedReads) {
            if (trackExternalIds)
                callback.onImportComplete(true, entries, biometricsByExternalId, bloodPressureByExternalId);
            else
                callback.onImportComplete(true, entries, null, null);
            // The collections are cleared only after the callback returns, so the callback sees
            // them full.
            pendingReads = 0;
            failedReads = 0;
            entries.clear();
            biometricsByExternalId.clear();
            bloodPressureByExternalId.clear();
        }
    }

    /**
     * Maps Samsung Health exercise_type codes to display names for onExerciseResult. A code with
     * no entry, such as 11006 or 16005, falls back to other. It is built once as an anonymous
     * HashMap subclass filled by an instance initializer. Most names end with a space, but 16004
     * and 16009 do not.
     */
    public static final Map exerciseTypeNames = new HashMap() {{
        put(1001, "Walking ");
        put(1002, "Running ");

        put(2001, "Baseball, general ");
        put(2002, "Softball, general ");
        put(2003, "Cricket ");

        put(3001, "Golf, general ");
        put(3002, "Billiards ");
        put(3003, "Bowling, alley ");

        put(4001, "Hockey ");
        put(4002, "Rugby, touch, non-competitive ");
        put(4003, "Basketball, general ");
        put(4004, "Football, general ");
        put(4005, "Handball, general ");
        put(4006, "Soccer, general, touch ");

        put(5001, "Volleyball, general, 6~9 member team, non-competitive ");
        put(5002, "Beach volleyball ");

        put(6001, "Squash, general ");
        put(6002, "Tennis, general ");
        put(6003, "Badminton, competitive ");
        put(6004, "Table tennis ");
        put(6005, "Racquetball, general ");

        put(7001, "T'ai chi, general ");
        put(7002, "Boxing, in ring ");
        put(7003, "Martial arts, moderate pace (Judo, Jujitsu, Karate, Taekwondo) ");

        put(8001, "Ballet, general, rehearsal or class ");
        put(8002, "Dancing, general (Fork, Irish step, Polka) ");
        put(8003, "Ballroom dancing, fast ");

        put(9001, "Pilates ");
        put(9002, "Yoga ");

        put(10001, "Stretching ");
        put(10002, "Jump rope, moderate pace (100~120 skips/min), 2 foot skip ");
        put(10003, "Hula-hooping ");
        put(10004, "Push-ups (Press-ups) ");
        put(10005, "Pull-ups (Chin-up) ");
        put(10006, "Sit-ups ");
        put(10007, "Circuit training, moderate effort ");
        put(10008, "Mountain climbers ");
        put(10009, "Jumping Jacks ");
        put(10010, "Burpee ");
        put(10011, "Bench press ");
        put(10012, "Squats ");
        put(10013, "Lunges ");
        put(10014, "Leg presses ");
        put(10015, "Leg extensions ");
        put(10016, "Leg curls ");
        put(10017, "Back extensions ");
        put(10018, "Lat pull-downs ");
        put(10019, "Deadlifts ");
        put(10020, "Shoulder presses ");
        put(10021, "Front raises ");
        put(10022, "Lateral raises ");
        put(10023, "Crunches ");
        put(10024, "Leg raises ");
        put(10025, "Plank ");
        put(10026, "Arm curls ");
        put(10027, "Arm extensions ");

        put(11001, "Inline skating, moderate pace ");
        put(11002, "Hang gliding ");
        put(11003, "Pistol shooting ");
        put(11004, "Archery, non-hunting ");
        put(11005, "Horseback riding, general ");
        put(11007, "Cycling ");
        put(11008, "Flying disc, general, playing ");
        put(11009, "Roller skating ");

        put(12001, "Aerobics, general ");

        put(13001, "Hiking ");
        put(13002, "Rock climbing, low to moderate difficulty ");
        put(13003, "Backpacking ");
        put(13004, "Mountain biking, general ");
        put(13005, "Orienteering ");

        put(14001, "Swimming, general, leisurely, not lap swimming ");
        put(14002, "Aquarobics ");
        put(14003, "Canoeing, general, for pleasure ");
        put(14004, "Sailing, leisure, ocean sailing ");
        put(14005, "Scuba diving, general ");
        put(14006, "Snorkeling ");
        put(14007, "Kayaking, moderate effort ");
        put(14008, "Kitesurfing ");
        put(14009, "Rafting ");
        put(14010, "Rowing machine, general, for pleasure ");
        put(14011, "Windsurfing, general ");
        put(14012, "Yachting, leisure ");
        put(14013, "Water skiing ");

        put(15001, "Step machine ");
        put(15002, "Weight machine ");
        put(15003, "Exercise bike, Moderate to vigorous effort (90-100 watts) ");
        put(15004, "Rowing machine ");
        put(15005, "Treadmill, combination of jogging and walking ");
        put(15006, "Elliptical trainer, moderate effort ");

        put(16001, "Cross-country skiing, general, moderate speed (4.0~4.9 mph) ");
        put(16002, "Skiing, general, downhill, moderate effort ");
        put(16003, "Ice dancing ");
        put(16004, "Ice skating, general");
        put(16006, "Ice hockey, general ");
        put(16007, "Snowboarding, general, moderate effort ");
        put(16008, "Alpine skiing, general, moderate effort ");
        put(16009, "Snowshoeing, moderate effort");
    }};
}
