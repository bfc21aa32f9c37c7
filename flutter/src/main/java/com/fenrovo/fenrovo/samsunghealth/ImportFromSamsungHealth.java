/*
 * Imports one day's records from Samsung Health as diary entries (Biometric and Exercise objects).
 * runImport, called directly or through startImport, computes the day's time window and issues one
 * callback-based read for each type in SamsungHealthManager.biometricsToImportFromSH, dispatching
 * each type string to its own handler. Every handler increments completedReads, turns records into
 * entries on the shared list (and, with collectExternalIds, into external-id maps), then closes
 * the result and calls finishIfComplete. When completedReads equals totalReads, the listener
 * receives the collected data once and all counters and collections are reset. collectExternalIds
 * also switches package filtering between the app's own records and everyone else's.
 */
package com.fenrovo.fenrovo.samsunghealth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fenrovo.fenrovo.googlefit.GoogleFitManager;
import com.fenrovo.fenrovo.model.Biometric;
import com.fenrovo.fenrovo.model.BloodPressure;
import com.fenrovo.fenrovo.model.Day;
import com.fenrovo.fenrovo.model.DiaryEntry;
import com.fenrovo.fenrovo.model.Exercise;
import com.fenrovo.fenrovo.model.HealthDataCustomField;
import com.fenrovo.fenrovo.model.Metric;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An instance carries the counters and collections of one run; they are reset after each report,
 * so the same instance can run runImport again.
 */
public class ImportFromSamsungHealth {

    /**
     * Accumulates entries from every handler during one run; it is handed to the listener and then
     * cleared, so its contents last only until onImport returns.
     */
    public ArrayList<DiaryEntry> entries = new ArrayList<>();

    /**
     * Keyed by the external id read from each record's custom blob, not by datauuid; filled only
     * when collectExternalIds is true, and the first record for a key wins.
     */
    public HashMap<String, Biometric> biometricsByExternalId = new HashMap<>();
    /**
     * Same keying as biometricsByExternalId, but filled only for readings whose systolic and
     * diastolic values were both non-zero.
     */
    public HashMap<String, BloodPressure> bloodPressureByExternalId = new HashMap<>();

    public onImportListener listener;

    public Day day;
    public Context context;
    public String userId;
    public HealthDataStore healthDataStore;
    /**
     * Decides two things at once: which records matchesSourcePackage accepts, and whether the
     * external-id maps are filled and passed to the listener (they are passed as null otherwise).
     */
    public boolean collectExternalIds;

    /**
     * The number of health data reads that have completed
     */
    public int completedReads = 0;
    /**
     * The number of health data reads that failed to start
     */
    private int failedReads = 0;
    /**
     * The number of health data reads that will be
     * performed
     */
    public int totalReads = SamsungHealthManager.biometricsToImportFromSH.size();

    /**
     * This is the tag used for logging
     */
    public static final String TAG = ImportFromSamsungHealth.class.getSimpleName();

    /**
     * Called once per run, from finishIfComplete or from readDataType when every read failed to
     * start; success is false only in the latter case. The list and maps are cleared right after
     * the call returns, so an implementation must copy anything it keeps.
     */
    public interface onImportListener {
        void onImport(boolean success, ArrayList<DiaryEntry> entries, HashMap<String, Biometric> biometricsByExternalId, HashMap<String, BloodPressure> bloodPressureByExternalId);
    }

    /**
     * Only stores its arguments; totalReads is already fixed by its field initializer from the
     * size of SamsungHealthManager.biometricsToImportFromSH. Handlers later parse userId with
     * Integer.parseInt, so it must hold an integer.
     */
    public ImportFromSamsungHealth(Day day, String userId, HealthDataStore healthDataStore, onImportListener listener, Context context, boolean collectExternalIds) {
        this.listener = listener;
        this.day = day;
        this.userId = userId;
        this.context = context;
        this.healthDataStore = healthDataStore;
        this.collectExternalIds = collectExternalIds;
    }

    /**
     * Maps SH exercise type code to a string which we will display to User.
     */
    public static final Map<Integer, String> exerciseTypeNames = new HashMap<Integer, String>() {{
        // Built with double-brace initialization, an anonymous HashMap subclass. Most names end in
        // a space, which carries into the exercise name: code 1001 gives "Walking " and then
        // "Walking  (Samsung Health)" with two spaces. Codes absent here, such as 11006, make
        // handleExercise fall back to "other".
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
        // This name, like the one for 16009, has no trailing space, so its exercise name has a
        // single space before the parenthesis.
        put(16004, "Ice skating, general");
        put(16006, "Ice hockey, general ");
        put(16007, "Snowboarding, general, moderate effort ");
        put(16008, "Alpine skiing, general, moderate effort ");
        put(16009, "Snowshoeing, moderate effort");

    }};

    /**
     * Function will read data types needed for import from Samsung Health
     */
    public final void runImport() {
        try {
            // A null day returns before any read starts, so the listener is not called for this
            // run; an exception caught below likewise ends the run without a callback from this
            // method.
            if (day == null) {
                Log.e(TAG, "ImportFromSamsungHealth:runImport day is NULL!!!");
                return;
            }
            Log.e(TAG, "ImportFromSamsungHealth:runImport day: " + day.toString());

            // Start and end come from two different helpers; readDataType then shifts both by the
            // same offset.
            Long start = GoogleFitManager.getStartTimeLocal(day);
            Long end = SamsungHealthManager.GetEndTimeFromDay(day);
            // The offset is taken at the start of the day and added to both ends of every query
            // range.
            Long timeOffset = SamsungHealthManager.getTimeOffset(start);
            // One read is issued per listed element, matching totalReads, which was sized from
            // this same list.
            for (Object typeObject : SamsungHealthManager.biometricsToImportFromSH) {
                String type = typeObject.toString();
                readDataType(type, start, end, timeOffset);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error importing from Samsung Health: " + e.getMessage());
        }

    }

    /**
     * Casts context to Activity, so a non-Activity context throws ClassCastException here;
     * runImport then runs on the UI thread, which is where the reads are issued.
     */
    public void startImport() {
        ((Activity) context).runOnUiThread(this::runImport);
    }

    public final void readDataType(String type, Long start, Long end, Long timeOffset) {
        // All three requests below are built for every type, but the switch uses only one:
        // request_extend for sleep, request_CaloriesBurner for calories burned and request for the
        // rest. The sleep window begins 86,400,000 ms (24 hours) earlier than the others.
        HealthDataResolver resolver = new HealthDataResolver(healthDataStore, null);

        // Time range covering the requested day
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType(type)
                .setLocalTimeRange("start_time",
                        "time_offset", start + timeOffset, end + timeOffset)
                .build();

        // Extended one day back for sleep, which can start on the previous day
        HealthDataResolver.ReadRequest request_extend = new HealthDataResolver.ReadRequest.Builder()
                .setDataType(type)
                .setLocalTimeRange("start_time",
                        "time_offset", start + timeOffset - 86400000L, end + timeOffset)
                .build();

        // Calories burned are filtered by their day_time
        HealthDataResolver.ReadRequest request_CaloriesBurner = new HealthDataResolver.ReadRequest.Builder()
                .setDataType(type)
                .setFilter(HealthDataResolver.Filter.and(
                        HealthDataResolver.Filter.greaterThanEquals("day_time", start + timeOffset),
                        HealthDataResolver.Filter.lessThan("day_time", end + timeOffset)))
                .build();

        try {
            // Each case pairs one type string with its handler; once a read has started, the
            // handler, not this method, increments completedReads.
            switch (type) {
                case "com.samsung.health.sleep":
                    // Sleep is the only type read with the widened window; handleSleep narrows the
                    // result again by end_time.
                    resolver.read(request_extend).setResultListener(sleepListener);
                    break;
                case "com.samsung.health.exercise":
                    resolver.read(request).setResultListener(exerciseListener);
                    break;
                case "com.samsung.health.heart_rate":
                    resolver.read(request).setResultListener(heartRateListener);
                    break;
                case "com.samsung.health.weight":
                    resolver.read(request).setResultListener(this::handleWeight);
                    break;
                case "com.samsung.health.height":
                    resolver.read(request).setResultListener(this::handleHeight);
                    break;
                case "com.samsung.health.waist_circum":
                    resolver.read(request).setResultListener(this::handleWaistCircumference);
                    break;
                case "com.samsung.health.blood_pressure":
                    resolver.read(request).setResultListener(bloodPressureListener);
                    break;
                case "com.samsung.health.blood_glucose":
                    resolver.read(request).setResultListener(this::handleGlucose);
                    break;
                case "com.samsung.health.body_temperature":
                    resolver.read(request).setResultListener(this::handleTemperature);
                    break;
                case "com.samsung.health.total_cholesterol":
                    resolver.read(request).setResultListener(this::handleTotalCholesterol);
                    break;
                case "com.samsung.health.triglyceride":
                    resolver.read(request).setResultListener(this::handleTriglyceride);
                    break;
                case "com.samsung.shealth.calories_burned":
                    // Calories burned are matched on day_time within [start, end), not on
                    // start_time.
                    resolver.read(request_CaloriesBurner).setResultListener(caloriesListener);
                    break;
            }
        } catch (Exception e) {
            // A read that fails to start still counts as completed, so the import can finish. If
            // every read failed to start, the listener gets success=false.
            Log.e(TAG, e.getClass().getName() + " - " + e.getMessage());
            Log.d(TAG, "Reading health data fails for " + type);
            // Worked example with three types where one read throws here: completedReads=1 and
            // failedReads=1, so finishIfComplete does nothing yet; once the two handlers run,
            // completedReads reaches 3 and onImport gets success=true with whatever they
            // collected.
            completedReads++;
            failedReads++;

            // call listener if all requests have returned
            if (failedReads == totalReads) {
                // The maps still follow collectExternalIds, and the reset that follows mirrors
                // finishIfComplete so the instance is ready for another run.
                listener.onImport(false, entries, collectExternalIds ? biometricsByExternalId : null,
                        collectExternalIds ? bloodPressureByExternalId : null);
                completedReads = 0;
                failedReads = 0;
                entries.clear();
                biometricsByExternalId.clear();
                bloodPressureByExternalId.clear();
            } else {
                // Needed because this failed read may be the last one outstanding after earlier
                // handlers have already run.
                finishIfComplete();
            }
        }
    }

    /**
     * These seven wrappers differ only in unit id, metric id and the field read; all share
     * handleSimpleMetric's counting, package filtering and completion check.
     */
    public final void handleHeight(HealthDataResolver.ReadResult data) {
        handleSimpleMetric(data, 3, Metric.METRIC_HEIGHT, "height");
    }

    public final void handleWeight(HealthDataResolver.ReadResult data) {
        handleSimpleMetric(data, 1, Metric.METRIC_WEIGHT, "weight");
    }

    public final void handleWaistCircumference(HealthDataResolver.ReadResult data) {
        handleSimpleMetric(data, 14, Metric.METRIC_WAIST_SIZE, "waist_circum");
    }

    public final void handleGlucose(HealthDataResolver.ReadResult data) {
        handleSimpleMetric(data, 8, Metric.METRIC_BLOOD_GLUCOSE, "glucose");
    }

    public final void handleTemperature(HealthDataResolver.ReadResult data) {
        handleSimpleMetric(data, 10, Metric.METRIC_BODY_TEMP, "temperature");
    }

    public final void handleTotalCholesterol(HealthDataResolver.ReadResult data) {
        handleSimpleMetric(data, 17, Metric.METRIC_CHOLESTEROL_TOTAL, "total_cholesterol");
    }

    public final void handleTriglyceride(HealthDataResolver.ReadResult data) {
        handleSimpleMetric(data, 23, Metric.METRIC_TRYGLYCERIDES, "triglyceride");
    }

    /**
     * Counts the read first, so completion is tracked even if a record later throws; the finally
     * block then closes the result and may fire the report. Each record that passes
     * matchesSourcePackage becomes one Biometric whose external id is the record's datauuid.
     */
    public final void handleSimpleMetric(HealthDataResolver.ReadResult data, int unitId, int metricId, String fieldName) {
        completedReads++;

        try {
            for (HealthData healthData : data) {
                String pkgName = healthData.getString("pkg_name");
                if (!matchesSourcePackage(pkgName)) {
                    continue;
                }
                Biometric biometric = new Biometric();
                biometric.setDay(day);
                biometric.setTime(healthData.getString("start_time"), "0");
                // A non-numeric userId throws NumberFormatException; the finally block still
                // closes data and checks completion before the exception leaves the handler.
                biometric.setUserId(Integer.parseInt(userId));
                biometric.setExternalId(healthData.getString("datauuid"));
                biometric.setSource("Samsung Health");
                biometric.setUnitId(unitId);
                biometric.setMetricId(metricId);

                // The float read from fieldName becomes the amount for every metric these wrappers
                // handle, whatever the local variable is called.
                float height = healthData.getFloat(fieldName);
                biometric.setAmount(height);
                entries.add(biometric);
                // In this mode only own-package records get here, and putBiometric skips those
                // whose blob yields no external id.
                if (collectExternalIds) {
                    putBiometric(biometric, healthData);
                }

            }
        } finally {

            data.close();
            finishIfComplete();
        }

    }

    /**
     * Reports only on exact equality, so it fires once per run; counters and collections are reset
     * right after the callback, which is what lets the same instance import again.
     */
    public final void finishIfComplete() {
        if (completedReads == totalReads) {
            if (collectExternalIds) {
                listener.onImport(true, entries, biometricsByExternalId, bloodPressureByExternalId);
            } else {
                // The maps are passed as null in this mode; they stay empty anyway, because the
                // put methods are reached only when collectExternalIds is true.
                listener.onImport(true, entries, null, null);
            }
            completedReads = 0;
            failedReads = 0;
            entries.clear();
            biometricsByExternalId.clear();
            bloodPressureByExternalId.clear();
        }
    }

    public final void putBiometric(Biometric biometric, HealthData healthData) {
        // The key comes from the record's custom-field blob rather than its datauuid; a null or
        // empty result means the record is left out of the map.
        String externalId = HealthDataCustomField.getExternalIdFromBlob(healthData);
        if (externalId == null || externalId.isEmpty()) {
            return;
        }

        // First record wins; a later record with the same key is logged and dropped from the map,
        // while its Biometric still remains in entries.
        if (biometricsByExternalId.containsKey(externalId)) {
            Log.e(TAG, "duplicate crono biometric externalId: " + externalId);
        } else {
            biometricsByExternalId.put(externalId, biometric);
        }
    }

    public final void putBloodPressure(BloodPressure bloodPressure, HealthData healthData) {
        String externalId = HealthDataCustomField.getExternalIdFromBlob(healthData);
        if (externalId == null || externalId.isEmpty()) {
            return;
        }

        // As in putBiometric, the first reading for a key is kept; the separate systolic and
        // diastolic biometrics were already added to entries either way.
        if (bloodPressureByExternalId.containsKey(externalId)) {
            Log.e(TAG, "duplicate crono bloodPressure externalId: " + externalId);
        } else {
            bloodPressureByExternalId.put(externalId, bloodPressure);
        }
    }

    /**
     * With collectExternalIds set, only records whose pkg_name contains the Fenrovo package are
     * accepted; otherwise only records from other packages. The two modes select disjoint records.
     * A null pkg_name throws NullPointerException.
     */
    public final boolean matchesSourcePackage(String pkgName){
        if (collectExternalIds){
            return pkgName.contains("com.fenrovo.android");
        } else {
            return !pkgName.contains("com.fenrovo.android");
        }
    }

    /**
     * Held as fields so readDataType hands the same listener object to every read of this type.
     */
    public final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> exerciseListener =
            this::handleExercise;

    /**
     * For example, "Yoga " becomes "Yoga  (Samsung Health)".
     */
    public final void setExerciseName(Exercise exercise, String activityType) {
        String activityName = String.format("%s (%s)", activityType, "Samsung Health");
        exercise.setName(activityName);
    }

    /**
     * Depends only on userId and day, so every import of the same day yields the same id; for
     * userId "42" it is "activeEnergySH_42_" followed by day.toString(). handleCaloriesBurned uses
     * it instead of the record's datauuid.
     */
    public final String activeEnergyExternalId(){
        return "activeEnergySH_" + userId + "_" + day.toString();
    }

    public final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> caloriesListener =
            this::handleCaloriesBurned;

    /**
     * Unlike the metric handlers, no package filter is applied here, and the records come from
     * request_CaloriesBurner's day_time range.
     */
    public final void handleCaloriesBurned(HealthDataResolver.ReadResult data) {
        completedReads++;

        try {
            // only the first record is imported
            Iterator<HealthData> iterator = data.iterator();
            // An empty result adds nothing, but the read still counts toward completion through
            // the increment above and the finally block.
            if (iterator.hasNext()) {
                HealthData healthData = iterator.next();
                Exercise exercise = new Exercise();
                exercise.setSource("Samsung Health");
                exercise.setDay(day);
                exercise.setTime(healthData.getString("start_time"), "0");
                exercise.setUserId(Integer.parseInt(userId));
                exercise.setExternalId(activeEnergyExternalId());
                // The name is this fixed marker, giving "_calories_burned_ (Samsung Health)",
                // rather than an exercise type from exerciseTypeNames.
                String burned_energy = "_calories_burned_";
                String activityName = String.format("%s (%s)", burned_energy, "Samsung Health");
                exercise.setName(activityName);
                float activeCalorie = healthData.getFloat("active_calorie");
                // stored negated, like other exercises
                exercise.setCalories(-activeCalorie);
                entries.add(exercise);
            }
        } finally {
            data.close();
            finishIfComplete();

        }
    }

    /**
     * Same per-day pattern as activeEnergyExternalId, so repeated imports of one day produce one
     * heart-rate id.
     */
    public final String heartRateExternalId(){
        return "currentHeartRateSH_" + userId + "_" + day.toString();
    }

    public final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> heartRateListener =
            this::handleHeartRate;

    /**
     * Walks the whole result only to keep the last record in the order the SDK returns them; the
     * package check then applies to that single record.
     */
    public final void handleHeartRate(HealthDataResolver.ReadResult data) {
        completedReads++;

        // Only the last reading is imported
        HealthData healthData = null;
        boolean found = false;
        try {
            for (HealthData iterData : data) {
                found = true;
                healthData = iterData;
            }
            // Returning from an empty result still runs the finally block, so the read is counted
            // and completion is checked.
            if (!found){
                return;
            }
            String pkgName = healthData.getString("pkg_name");
            if (!matchesSourcePackage(pkgName)) {
                return;
            }
            Biometric biometric = new Biometric();
            biometric.setDay(day);
            biometric.setTime(healthData.getString("start_time"), "0");
            biometric.setUserId(Integer.parseInt(userId));
            // one entry per day, so the external id is always the same for that day
            biometric.setExternalId(heartRateExternalId());
            biometric.setSource("Samsung Health");
            biometric.setUnitId(5);
            biometric.setMetricId(Metric.METRIC_PULSE);
            biometric.setAmount(healthData.getLong("heart_rate"));
            entries.add(biometric);
            if (collectExternalIds) {
                putBiometric(biometric, healthData);
            }
        }finally {
            data.close();
            finishIfComplete();
        }
    }

    public final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> sleepListener =
            this::handleSleep;

    /**
     * Filters by end_time rather than by package and turns each accepted session's span into
     * hours.
     */
    public final void handleSleep(HealthDataResolver.ReadResult data) {
        completedReads++;
        try {
            Iterator<?> iterator = data.iterator();
            long start = SamsungHealthManager.getStartOfDay(day);
            long end = SamsungHealthManager.GetEndOfDayFromDay(day);
            while (iterator.hasNext()) {
                HealthData healthData = (HealthData) iterator.next();
                // only sleep sessions ending within this day are imported, so a session
                // spanning two days is not imported twice
                long endTime = healthData.getLong("end_time");

                // The window is inclusive at both ends. Example: a session from 23:00 the previous
                // day to 07:00 on this day passes because its end lies inside, and becomes 8.0
                // hours; it was fetched only because the sleep request reaches back 24 hours.
                if (endTime >= start && endTime <= end) {
                    Biometric biometric = new Biometric();
                    biometric.setTime(healthData.getString("start_time"), "0");
                    biometric.setDay(day);
                    biometric.setUserId(Integer.parseInt(userId));
                    biometric.setExternalId(healthData.getString("datauuid"));
                    biometric.setSource("Samsung Health");
                    biometric.setUnitId(763);
                    biometric.setMetricId(Metric.METRIC_SLEEP);

                    long endTime_ = healthData.getLong("end_time");
                    long startTime_ = healthData.getLong("start_time");
                    long duration = endTime_ - startTime_;

                    // Zero or negative spans are dropped, and the continue below means they are
                    // not logged either.
                    if (duration > 0) {
                        // milliseconds to hours
                        double durationInHours = duration / 3600000.0;
                        biometric.setAmount(durationInHours);
                        entries.add(biometric);
                        if (collectExternalIds) {
                            putBiometric(biometric, healthData);
                        }
                    }
                    continue;
                }
                Log.d(TAG, "omitting sleep from import, as end date doesn't match day: " + day.toString());
            }
        } finally {
            data.close();
            finishIfComplete();
        }
    }

    public final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> bloodPressureListener =
            this::handleBloodPressure;

    /**
     * Splits each accepted record into up to two Biometric entries with suffixed external ids, so
     * both halves of one reading stay distinct in entries.
     */
    public final void handleBloodPressure(HealthDataResolver.ReadResult data) {

        completedReads++;
        try {
            for (HealthData healthData : data) {
                String pkgName = healthData.getString("pkg_name");
                if (!matchesSourcePackage(pkgName)) {
                    continue;
                }
                Biometric systolic = new Biometric();
                Biometric diastolic = new Biometric();
                String externalId = healthData.getString("datauuid");
                // The amount is set before the check so a zero systolic value can be detected; a
                // zero leaves that half out of entries.
                systolic.setAmount(healthData.getFloat("systolic"));
                boolean found = false;
                if (systolic.getAmount() != 0.0) {
                    systolic.setDay(day);
                    systolic.setTime(healthData.getString("start_time"), "0");
                    systolic.setUserId(Integer.parseInt(userId));
                    // For a datauuid "abc", the halves get "abc_systolic" and "abc_diastolic".
                    systolic.setExternalId(externalId + "_systolic");
                    systolic.setSource("Samsung Health");
                    systolic.setUnitId(6);
                    systolic.setMetricId(Metric.METRIC_SYSTOLIC_BLOOD_PRESSURE);
                    systolic.setAmount(healthData.getFloat("systolic"));
                    entries.add(systolic);
                    found = true;
                }
                diastolic.setAmount(healthData.getFloat("diastolic"));
                // Diastolic is added independently of systolic, so a reading with only a non-zero
                // diastolic value still yields one entry but no BloodPressure.
                if (diastolic.getAmount() != 0.0) {
                    diastolic.setDay(day);
                    diastolic.setTime(healthData.getString("start_time"), "0");
                    diastolic.setUserId(Integer.parseInt(userId));

                    diastolic.setExternalId(externalId + "_diastolic");
                    diastolic.setSource("Samsung Health");
                    diastolic.setUnitId(7);
                    diastolic.setMetricId(Metric.METRIC_DIASTOLIC_BLOOD_PRESSURE);
                    entries.add(diastolic);
                    // found ensures a BloodPressure is built only when both values were non-zero;
                    // it uses the systolic time and passes the datauuid for both of its last two
                    // arguments.
                    if (collectExternalIds && found) {
                        BloodPressure bloodPressure = new BloodPressure(systolic.getAmount(),
                                diastolic.getAmount(), systolic.getTime(), externalId, externalId);
                        putBloodPressure(bloodPressure, healthData);
                    }
                }
            }
        } finally {
            data.close();
            finishIfComplete();
        }
    }

    /**
     * Every record is imported without a package filter, named from exercise_type, with its
     * duration as the amount and its calories negated.
     */
    public final void handleExercise(HealthDataResolver.ReadResult data) {
        completedReads++;
        try {
            for (HealthData healthData : data) {
                Exercise exercise = new Exercise();
                exercise.setSource("Samsung Health");
                exercise.setDay(day);
                exercise.setTime(healthData.getString("start_time"), "0");
                exercise.setUserId(Integer.parseInt(userId));
                exercise.setExternalId(healthData.getString("datauuid"));

                int exerciseTypeValue = healthData.getInt("exercise_type");
                String exerciseType;
                // A type of 0 takes exercise_custom_type instead; if that is absent the name
                // becomes "other" below.
                if (exerciseTypeValue == 0) {
                    // type 0 means a custom exercise type
                    exerciseType = healthData.getString("exercise_custom_type");
                } else {
                    //samsung exercises has a static type id, which needs to be mapped to a name
                    exerciseType = exerciseTypeNames.get(exerciseTypeValue);
                }
                if (exerciseType == null) {
                    exerciseType = "other";
                }
                setExerciseName(exercise, exerciseType);

                // duration comes in milliseconds, converted to minutes
                long durationInMinutes = healthData.getLong("duration") / 60000;
                exercise.setAmount(durationInMinutes);

                // exercises are stored with negative calories
                float calories = healthData.getFloat("calorie");
                // A calorie value of 320.0 is stored as -320.0.
                exercise.setCalories(-calories);
                entries.add(exercise);
            }
        } finally {
            data.close();
            finishIfComplete();
        }
    }

}
