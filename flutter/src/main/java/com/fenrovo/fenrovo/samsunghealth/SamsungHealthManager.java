/*
 * AsyncTask that either imports one day of diary entries from Samsung Health or exports
 * biometrics, blood pressures, nutrients and food nutrition for a day. The export flag picks the
 * branch in doInBackground. An import reports a JSON array of entries through the result listener.
 * Static helpers turn a Day into millisecond bounds in the default time zone. The nested
 * SamsungHealthBackFiller starts one import per day from a start day to today on a thread pool and
 * gathers each day's JSON in a shared map. A shared task counter and a reply flag control when it
 * sends its single reply.
 */
package com.fenrovo.fenrovo.samsunghealth;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrovo.fenrovo.model.Biometric;
import com.fenrovo.fenrovo.model.BloodPressure;
import com.fenrovo.fenrovo.model.Day;
import com.fenrovo.fenrovo.model.DiaryEntry;
import com.fenrovo.fenrovo.model.Time;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports diary data from Samsung Health for a day, or exports biometrics and nutrients to it.
 */
@SuppressWarnings("unchecked")
public class SamsungHealthManager extends AsyncTask<ArrayList<DiaryEntry>, Void, Void> {

    private static final String APP_TAG = SamsungHealthManager.class.getSimpleName();
    static final String START_TIME = "start_time";
    static final String TIME_OFFSET = "time_offset";
    static final String SOURCE_SAMSUNGHEALTH = "Samsung Health";
    static final String CRONO_PACKAGE_NAME = "com.fenrovo.android";
    static final String caloriesBurned_HEALTH_DATA_TYPE = "com.samsung.shealth.calories_burned";
    /**
     * Fixed-size list backed by the array: add or remove throws UnsupportedOperationException.
     */
    public static final List biometricsToImportFromSH = Arrays.asList(new String[]{
            "com.samsung.health.exercise",
            "com.samsung.shealth.calories_burned",
            "com.samsung.health.heart_rate",
            "com.samsung.health.sleep",
            "com.samsung.health.weight",
            "com.samsung.health.blood_pressure",
            "com.samsung.health.blood_glucose"
    });
    public static final List biometricsToExportToSH = Arrays.asList(new String[]{
            "com.samsung.health.weight",
            "com.samsung.health.heart_rate",
            "com.samsung.health.blood_pressure",
            "com.samsung.health.blood_glucose"
    });
    public static final List nutrientsToExportToSH = Arrays.asList(new String[]{
            "com.samsung.health.water_intake",
            "com.samsung.health.caffeine_intake",
            "com.samsung.health.total_protein"
    });
    public static final String nutritionToExportToSH = "com.samsung.health.nutrition";

    /**
     * Result callback taking a success flag and text: either the JSON payload or an error message.
     * The backfill uses it for both its per-day and its final replies.
     */
    public interface onImportSamsungHealthManagerListener {
        void onSamsungHealthManager(boolean success, String json);
    }

    private int mMealType;
    /**
     * Starts true and is ANDed in finishTask. After one failed finish, every later report from
     * this instance also says failure.
     */
    private boolean success = true;
    /**
     * Filled by the import callback. finishTask serializes it and then clears it.
     */
    private List<DiaryEntry> importedEntries = new ArrayList<>();
    private onImportSamsungHealthManagerListener importListener;
    private Context context;
    private String userId;
    private HealthDataStore mStore;
    private Callable<Void> methodConnectSH;
    private Day day;
    private String dayInfo;
    private boolean export;
    /**
     * The four export JSON fields are set only by the export constructor. When they are null, the
     * convert helpers return empty lists.
     */
    private JSONObject biometricsToExportJSON;
    private JSONObject nutrientsToExportJson;
    private JSONObject bloodPressuresToExportJson;
    private JSONObject nutritionToExportJson;

    @SuppressWarnings("MissingPermission")
    public SamsungHealthManager(final Day day,
                                String userId,
                                final HealthDataStore mStore,
                                final Callable<Void> methodConnectSH,
                                onImportSamsungHealthManagerListener resultListener,
                                Context context) {
        // Import form: export is false and dayInfo is null.
        this(day, userId, null, mStore, methodConnectSH, false, resultListener, context);
    }

    @SuppressWarnings("MissingPermission")
    public SamsungHealthManager(final Day day,
                                String userId,
                                String dayInfo,
                                final HealthDataStore mStore,
                                final Callable<Void> methodConnectSH,
                                boolean export,
                                onImportSamsungHealthManagerListener resultListener,
                                Context context) {
        this.importListener = resultListener;
        this.day = day;
        // A null user id is replaced by "0".
        this.userId = userId == null ? "0" : userId;
        this.context = context;
        this.dayInfo = dayInfo;
        this.mStore = mStore;
        this.methodConnectSH = methodConnectSH;
        this.export = export;
    }

    @SuppressWarnings("MissingPermission")
    public SamsungHealthManager(final Day day,
                                String userId,
                                JSONObject biometricsAsJSON,
                                JSONObject nutrientsAsJson,
                                JSONObject bloodPressuresAsJson,
                                JSONObject nutritionToExportJson,
                                final HealthDataStore mStore,
                                final Callable<Void> methodConnectSH,
                                boolean export,
                                onImportSamsungHealthManagerListener resultListener,
                                Context context) {
        // dayInfo is passed as null here, so the biometrics export always receives null from this
        // constructor.
        this(day, userId, null, mStore, methodConnectSH, export, resultListener, context);
        biometricsToExportJSON = biometricsAsJSON;
        nutrientsToExportJson = nutrientsAsJson;
        bloodPressuresToExportJson = bloodPressuresAsJson;
        this.nutritionToExportJson = nutritionToExportJson;
    }

    /**
     * Returns local midnight at the start of the next day. Day months are 1-based and Calendar's
     * are 0-based, so month 3 becomes Calendar.MONTH 2. Every time field is overwritten, so
     * nothing of the current time leaks in. add(DATE, 1) rolls over month and year ends: the last
     * day of month 12 gives the first day of month 1 in the following year.
     */
    public static long GetEndOfDayFromDay(Day day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, day.getYear());
        calendar.set(Calendar.MONTH, day.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE,1);
        return calendar.getTimeInMillis();
    }

    // returns the current time instead of the day's end when that end still lies in the future
    public static long GetEndTimeFromDay(Day day){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, day.getYear());
        calendar.set(Calendar.MONTH, day.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE,1);
        // All three checks must pass: the day-of-month and the month are not after today's, and
        // now is before the next midnight. For today, all three hold and now is returned. For
        // yesterday, now is past its next midnight, so that midnight is returned.
        if (day.getDay()<=Calendar.getInstance().get(Calendar.DAY_OF_MONTH) && day.getMonth() - 1<=Calendar.getInstance().get(Calendar.MONTH) && Calendar.getInstance().getTimeInMillis()<calendar.getTimeInMillis())
            return Calendar.getInstance().getTimeInMillis();
        else
            return calendar.getTimeInMillis();
    }

    /**
     * Local midnight at the start of the day, with the same 1-based month handling as above.
     */
    public static long getStartOfDay(Day day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, day.getYear());
        calendar.set(Calendar.MONTH, day.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Puts the current hour and minute on the given date, with seconds and milliseconds set to
     * zero. The time fields come from separate getInstance calls.
     */
    public static long getStartTimeLocalWithCurrentHour(Day day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, day.getYear());
        calendar.set(Calendar.MONTH, day.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Combines the date with the Time's hours, minutes and seconds. Milliseconds are zero.
     */
    public static long getTime(Day day, Time time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, day.getYear());
        calendar.set(Calendar.MONTH, day.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, time.getHours());
        calendar.set(Calendar.MINUTE, time.getMinutes());
        calendar.set(Calendar.SECOND, time.getSeconds());
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Reads the "bloodPressures" array. A null object gives an empty list. A JSONException ends
     * the loop, is printed, and the items built before it are returned.
     */
    private List<BloodPressure> convertToBloodPressures(JSONObject bloodPressuresJson) {
        List<BloodPressure> bloodPressures = new ArrayList<>();
        if (bloodPressuresJson == null) {
            return bloodPressures;
        }
        try {
            JSONArray bloodPressuresJsonArray = bloodPressuresJson.getJSONArray("bloodPressures");
            for (int i = 0; i < bloodPressuresJsonArray.length(); i++) {
                JSONObject bloodPressureJson = bloodPressuresJsonArray.getJSONObject(i);
                BloodPressure bloodPressure = new BloodPressure(bloodPressureJson);
                bloodPressures.add(bloodPressure);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bloodPressures;
    }

    /**
     * Reads the "nutrients" array and passes its elements on unchanged. runExport uses this for
     * the food nutrition JSON too, so that object must also use the "nutrients" key.
     */
    private List<JSONObject> convertToNutrients(JSONObject nutrientsAsJSON) {
        List<JSONObject> biometrics = new ArrayList<>();
        if (nutrientsAsJSON == null) {
            return biometrics;
        }
        try {
            JSONArray biometricsJsonArray = nutrientsAsJSON.getJSONArray("nutrients");
            for (int i = 0; i < biometricsJsonArray.length(); i++) {
                JSONObject nutrientJson = biometricsJsonArray.getJSONObject(i);
                JSONObject nutrient = nutrientJson;
                biometrics.add(nutrient);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return biometrics;
    }

    /**
     * Reads the "biometrics" array, with the same null and JSONException handling as the blood
     * pressure helper.
     */
    private List<Biometric> convertToBiometrics(JSONObject biometricsAsJSON) {
        List<Biometric> biometrics = new ArrayList<>();
        if (biometricsAsJSON == null) {
            return biometrics;
        }

        try {
            JSONArray biometricsJsonArray = biometricsAsJSON.getJSONArray("biometrics");
            for (int i = 0; i < biometricsJsonArray.length(); i++) {
                JSONObject biometricJson = biometricsJsonArray.getJSONObject(i);
                Biometric biometric = new Biometric(biometricJson);
                biometrics.add(biometric);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return biometrics;
    }

    /**
     * Offset of the default zone at that instant, in milliseconds, including daylight saving. For
     * example, a zone two hours ahead of UTC gives 7200000.
     */
    public static long getTimeOffset(long timeInMillis) {
        TimeZone tz = TimeZone.getDefault();
        return tz.getOffset(timeInMillis);
    }

    public static String getAppTag() {
        return APP_TAG;
    }

    /**
     * An entry whose toJSON throws is logged and skipped, so the array can be shorter than the
     * list.
     */
    private static JSONArray diaryEntriesToJSONArray(List<DiaryEntry> importedEntries) {
        Log.e(APP_TAG, " entries.length(): " + importedEntries.size());
        JSONArray entriesJson = new JSONArray();
        for (DiaryEntry entry : importedEntries) {
            try {
                JSONObject entryJson = entry.toJSON();
                entriesJson.put(entryJson);
            } catch (JSONException e) {
                Log.e(APP_TAG, e.getMessage());
            }
        }
        return entriesJson;
    }

    /**
     * Synchronized because it can be called from the main-thread connect path and from the import
     * callback. Clearing after sending stops a later finish on this instance from resending the
     * same entries.
     */
    private synchronized void finishTask(boolean success) {
        this.success = this.success && success;
        JSONArray entriesJson = diaryEntriesToJSONArray(importedEntries);
        importListener.onSamsungHealthManager(this.success, entriesJson.toString());
        importedEntries.clear();
    }

    private void runImport() {
        Log.e(APP_TAG, "RUNNING IMPORT: day: " + (int) day.getDay());

        // With no store, context must be an Activity because of the cast. A connect call that
        // returns normally reports success with an empty entry list; one that throws reports failure.
        if (mStore == null) {
            Log.e(APP_TAG, "mStore is null");

            //attempt to connect
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SamsungHealthManager.this.methodConnectSH.call();
                        finishTask(true);
                    } catch (Exception e1) {
                        Log.e(APP_TAG, e1.getMessage(), e1);
                        finishTask(false);
                    }
                }
            });
        } else {
            try {
                // The callback adds any returned entries and then finishes with the import's own
                // success flag.
                ImportFromSamsungHealth importFromSamsungHealth = new ImportFromSamsungHealth(day,
                        userId, mStore,
                        (success, entries, importedBiometrics, importedBloodPressures) -> {
                            // Both branches report the import's success flag. A day with no entries yields "[]".
                            if (entries != null && entries.size() != 0) {
                                importedEntries.addAll(entries);
                                finishTask(success);
                            } else {
                                finishTask(success);
                            }
                        }, context, false);
                importFromSamsungHealth.startImport();
            } catch (Exception e) {
                // An error while building or starting the import reports failure, with whatever
                // entries were collected, normally none.
                finishTask(false);
                Log.e(APP_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Runs the exports in order: biometrics with blood pressures, then standalone nutrients, then
     * food nutrition. An exception is only logged and skips the steps after it. runExport itself
     * never calls the result listener.
     */
    private void runExport() {
        List<Biometric> biometricsList = convertToBiometrics(biometricsToExportJSON);
        List<JSONObject> nutrientsJson = convertToNutrients(nutrientsToExportJson);
        List<JSONObject> nutrientFromFoodJsonArray = convertToNutrients(nutritionToExportJson);
        List<BloodPressure> bloodPressureList = convertToBloodPressures(bloodPressuresToExportJson);

        try {
            ExportBiometricsToSamsungHealth exportBiometricsToSamsungHealth = new ExportBiometricsToSamsungHealth(mStore, day, biometricsList, bloodPressureList, context, dayInfo);
            exportBiometricsToSamsungHealth.exportBiometrics();

            ExportNutrientsToSamsungHealth exportNutrientsToSamsungHealth = new ExportNutrientsToSamsungHealth(mStore, day, context, nutrientsJson);
            exportNutrientsToSamsungHealth.exportNutrients();

            ExportNutritionFromFoodToSamsungHealth exportNutritionFromFoodToSamsungHealth = new ExportNutritionFromFoodToSamsungHealth(nutrientFromFoodJsonArray, mStore, context, day);
            exportNutritionFromFoodToSamsungHealth.runExport();
        } catch (Exception e) {
            String msg = e.getMessage();
            Log.e(APP_TAG, msg);
        }
    }

    @Override
    public Void doInBackground(ArrayList<DiaryEntry>... params) {
        if (export) {
            runExport();
        } else {
            runImport();
        }
        return null;
    }

    /**
     * Does all of its work in the constructor. The caller is blocked until the pool terminates or
     * 20 minutes pass. Each pool job only starts an AsyncTask, so the pool can terminate before
     * the imports report. The final reply then comes from the BackFillResultListener of the last
     * import to finish.
     */
    public static class SamsungHealthBackFiller {
        /**
         * Counts the per-day imports still outstanding, plus one guard count while days are being
         * submitted. Each BackFillResultListener decrements it once.
         */
        final AtomicInteger tasks = new AtomicInteger(0);
        /**
         * Checked before, and set just before, every reply to onDone.
         */
        final AtomicBoolean submittedReply = new AtomicBoolean(false);
        final List<Future<?>> backFillTasks = new ArrayList<>();
        /**
         * Copy-on-write, so pool threads can add managers while cancel() iterates, without a
         * ConcurrentModificationException.
         */
        final List<AsyncTask<ArrayList<DiaryEntry>, Void, Void>> asyncTasks = new CopyOnWriteArrayList<>();
        final String userId;
        final HealthDataStore mStore;
        final Callable<Void> methodConnectSH;
        final onImportSamsungHealthManagerListener onDone;
        final AtomicBoolean cancelled = new AtomicBoolean(false);

        public SamsungHealthBackFiller(String userId,
                                       Context context,
                                       final HealthDataStore mStore,
                                       final Callable<Void> methodConnectSH,
                                       onImportSamsungHealthManagerListener onDone,
                                       Day startDay
        ) {
            this.onDone = onDone;
            this.userId = userId;
            this.mStore = mStore;
            this.methodConnectSH = methodConnectSH;
            Day endDay = Day.today();
            Calendar cal = Calendar.getInstance();
            // Only the date fields are set, so cal keeps the current time of day.
            cal.set(startDay.getYear(), startDay.getMonth() - 1, startDay.getDay());
            BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
            Map<String, String> results = new HashMap<>();
            // One core thread per processor, capped at the same number. Days beyond that wait in
            // the unbounded queue.
            int numProcs = Runtime.getRuntime().availableProcessors();
            ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    numProcs, numProcs, 20, TimeUnit.MINUTES, queue
            );
            try {
                // One extra count keeps the total above zero until every day has been submitted.
                tasks.incrementAndGet();
                // one import task per day from startDay up to today
                while (true) {
                    Day day = new Day(cal.getTimeInMillis());
                    // The loop stops at the first day after today. A start day after today submits
                    // nothing.
                    if (day.isAfter(endDay))
                        break;
                    // Counted before submitting, so a fast task cannot decrement a count that
                    // never included it.
                    tasks.incrementAndGet();
                    backFillTasks.add(executor.submit(
                            new SamsungHealthBackFillTask(
                                    this,
                                    day,
                                    userId,
                                    mStore,
                                    methodConnectSH,
                                    results,
                                    onDone,
                                    context
                            )));
                    cal.add(Calendar.DATE, 1);
                }
                // Removes the guard count. If every import already finished, no listener saw zero,
                // so the reply goes out here. With no days submitted, this path sends nothing.
                if (tasks.decrementAndGet() == 0 && !backFillTasks.isEmpty() && !submittedReply.get()) {
                    submittedReply.set(true);
                    onDone.onSamsungHealthManager(true, toJSON(results));
                }
                executor.shutdown();
                // A timeout is turned into an exception so the catch below sends the failure reply
                // if none has gone out.
                if (!executor.awaitTermination(20, TimeUnit.MINUTES)) {
                    Log.e(SamsungHealthManager.getAppTag(), "TImeout on backfill");
                    throw new Exception("");
                }
                // Handles a cancellation that came in while this was waiting for termination.
                returnIfCancelled(onDone);
            } catch (Exception e) {
                if (!submittedReply.get()) {
                    //may be called twice (for finish for the individual tasks) so ensure
                    //only main listener called
                    submittedReply.set(true);
                    onDone.onSamsungHealthManager(false, e.getMessage());
                }
            } finally {
                // Shuts the pool down when an exception was thrown before the normal shutdown
                // call.
                if (!executor.isShutdown())
                    executor.shutdown();
            }
        }

        /**
         * Static entry point so BackFillResultListener, another class, can reach the private
         * returnIfCancelled.
         */
        public static void returnIfCancelledFor(SamsungHealthBackFiller filler, onImportSamsungHealthManagerListener onDone) {
            filler.returnIfCancelled(onDone);
        }

        /**
         * cancel(true) interrupts running pool jobs and cancels their AsyncTasks. An exception
         * ends both loops and is only logged.
         */
        private void cancel() {
            try {
                for (Future future : backFillTasks) {
                    future.cancel(true);
                }
                for (AsyncTask task : asyncTasks) {
                    task.cancel(true);
                }
            } catch (Exception e) {
                Log.e(SamsungHealthManager.getAppTag(), e.getMessage());
            }
        }

        /**
         * Does nothing until cancelled is set and a listener is given. Each per-day listener calls
         * it again, so cancel() can run several times while "cancelled" is sent at most once.
         */
        private void returnIfCancelled(onImportSamsungHealthManagerListener onDone) {
            if (cancelled.get() && onDone != null) {
                cancel();
                //if it hasn't already been called from a different task
                if (!submittedReply.get()) {
                    submittedReply.set(true);
                    onDone.onSamsungHealthManager(false, "cancelled");
                }
            }
        }

        public void cancelTasks() {
            // The flag is set first, so this method and the per-day listeners that run later all
            // see the backfill as cancelled.
            cancelled.set(true);
            cancel();
            returnIfCancelled(onDone);
        }

        /**
         * Each key is a day's string form and each value must be JSON array text. For example, one
         * day mapped to "[]" becomes that day's key with an empty array. A value that is not array
         * text throws JSONException.
         */
        public String toJSON(Map<String, String> results) throws Exception {
            JSONObject jsonData = new JSONObject();
            for (String key : results.keySet()) {
                String value = results.get(key);
                jsonData.put(key, new JSONArray(value));
            }
            return jsonData.toString();
        }

    }
}
