/*
 * Imports health data for one day per task, or for a range of days through BackfillScheduler, and
 * reports each result as a JSON string through ImportCallback. In the default mode a task hands
 * its day and store to an importer, whose callbacks flow through onBackfillResult into
 * reportResult, which folds in a success flag, sends the pending records and clears them. In batch
 * mode the task instead parses the JSON payloads it was built with and passes them to three
 * writers in turn. BackfillScheduler submits one runnable per day to a thread pool, and per-day
 * listeners count down a shared counter to send one combined result.
 */
package app.nutrition;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.health.BiometricRecord;
import app.health.BloodPressureRecord;
import app.health.HealthRecord;
import app.health.SimpleDate;
import app.health.TimeOfDay;

import com.samsung.android.sdk.healthdata.HealthDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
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

public class HealthImportTask extends AsyncTask<ArrayList, Void, Void> {
    public static final String TAG = "d0";
    /**
     * Fixed lists of data type identifiers; biometricTypes is a subset of allTypes, while
     * nutrientTypes shares no entry with allTypes. Arrays.asList gives fixed-size lists, so adding
     * or removing entries throws UnsupportedOperationException.
     */
    public static final List<String> allTypes = Arrays.asList("com.samsung.health.exercise", "com.samsung.shealth.calories_burned", "com.samsung.health.heart_rate", "com.samsung.health.sleep", "com.samsung.health.weight", "com.samsung.health.blood_pressure", "com.samsung.health.blood_glucose");
    public static final  List<String> biometricTypes = Arrays.asList("com.samsung.health.weight", "com.samsung.health.heart_rate", "com.samsung.health.blood_pressure", "com.samsung.health.blood_glucose");
    public static final List<String> nutrientTypes  = Arrays.asList("com.samsung.health.water_intake","com.samsung.health.caffeine_intake","com.samsung.health.total_protein");

    public ImportCallback callback;
    public SimpleDate day;
    public HealthDataStore store;
    public Context context;
    public Callable onComplete;
    /**
     * Starts true and is only ever ANDed with later results in reportResult, so one failure keeps
     * every later report failed.
     */
    public boolean succeeded = true;
    public boolean useBatch;
    /**
     * Records gathered since the last reportResult call; each report sends and then clears them.
     */
    public List<HealthRecord> pending = new ArrayList<>();
    public String label;
    public String sessionId;
    public JSONObject biometricsJson;
    public JSONObject dietJson;
    public JSONObject bloodPressureJson;
    public JSONObject supplementsJson;

    public interface ImportCallback {
        void onResult(boolean success, String message);
    }

    /**
     * Imports every day from the given date up to today on a thread pool and reports
     * the combined per-day results once all days have finished.
     */
    public static class BackfillScheduler {
        /**
         * Holds one count per submitted day plus one extra during submission; reaching zero means
         * every day has reported.
         */
        public final AtomicInteger pendingCount = new AtomicInteger(0);
        /**
         * Set before any final callback and checked first, so later completions or cancellations
         * skip sending another result.
         */
        public final AtomicBoolean finished = new AtomicBoolean(false);
        public final List<Future<?>> futures = new ArrayList<>();
        /**
         * A copy-on-write list, so cancelAll can iterate it while pool threads are still adding
         * tasks.
         */
        public final List<AsyncTask> tasks = new CopyOnWriteArrayList<>();
        public final AtomicBoolean cancelled = new AtomicBoolean(false);
        public final ImportCallback callback;
        public final String key;
        public final HealthDataStore store;
        public final Callable onComplete;

        /**
         * The whole backfill runs inside this constructor, which blocks the caller for up to 20
         * minutes while the pool drains.
         */
        public BackfillScheduler(final String key, Context context, final HealthDataStore store, final Callable onComplete, final ImportCallback callback, SimpleDate day) {
            this.callback = callback;
            this.key = key;
            this.store = store;
            this.onComplete = onComplete;
            SimpleDate today = SimpleDate.today();
            Calendar cal = Calendar.getInstance();
            // Calendar months are zero-based while SimpleDate months are one-based, hence the
            // minus one; the time of day stays at the current time.
            cal.set(day.getYear(), day.getMonth() - 1, day.getDay());
            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
            SimpleDate temp;
            Map<String, String> results = new HashMap();
            // The pool has one thread per available processor and an unbounded queue, so days
            // beyond that count wait their turn.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(), Runtime.getRuntime().availableProcessors(), 20, TimeUnit.MINUTES, queue);
            try {
                // The range is inclusive of both the start day and today. If the start day is
                // after today, nothing is submitted and no DayImportListener ever runs.
                // One extra count keeps the total above zero until every day has been submitted.
                pendingCount.incrementAndGet();
                // Example: a start day three days before today submits four days, raising
                // pendingCount to five, which becomes four once the extra count is dropped.
                while (!(temp = new SimpleDate(cal.getTimeInMillis())).isAfter(today)) {
                    pendingCount.incrementAndGet();
                    futures.add(executor.submit(new DayImportRunnable(this,temp, key, store, onComplete, results, callback, context)));
                    cal.add(Calendar.DATE, 1);
                }
                // Only when every listener has already reported before submission ended does this
                // reach zero here; otherwise the last listener sends the result. With no days
                // submitted the callback receives nothing from this branch.
                if (pendingCount.decrementAndGet() == 0 && !futures.isEmpty() && !finished.get()) {
                    finished.set(true);
                    callback.onResult(true, mapToJsonString(results));
                }
                executor.shutdown();
                // The runnables only start their tasks, and AsyncTask.execute returns at once, so
                // this wait covers submission, not the imports themselves.
                boolean success = executor.awaitTermination(20, TimeUnit.MINUTES);
                if (!success) {
                    Log.e(TAG, "TImeout on backfill");
                    throw new Exception("");
                }
                // Sends a cancelled result if cancel() was called while the pool was running.
                notifyIfCancelled(callback);
            } catch (Exception e) {
                if (!finished.get()) {
                    finished.set(true);
                    callback.onResult(false, e.getMessage());
                }
            } finally {
                // Shuts the pool down when an exception was thrown before the normal shutdown.
                if (!executor.isShutdown()) {
                    executor.shutdown();
                }
            }
        }

        public static class DayImportRunnable implements Runnable {
            final BackfillScheduler scheduler;
            final SimpleDate day;
            final String sessionId;
            final HealthDataStore store;
            final Callable onComplete;
            final Map<String, String> results;
            final ImportCallback callback;
            final Context context;

            public DayImportRunnable(BackfillScheduler scheduler,SimpleDate day, String sessionId, HealthDataStore store, Callable onComplete, Map<String, String> results, ImportCallback callback, Context context) {
                this.scheduler = scheduler;
                this.day = day;
                this.sessionId = sessionId;
                this.store = store;
                this.onComplete = onComplete;
                this.results = results;
                this.callback = callback;
                this.context = context;
            }

            @Override
            public void run() {
                // The scheduler's key becomes the task's sessionId, and the listener ties this
                // task's outcome back to this day.
                HealthImportTask task = new HealthImportTask(day, sessionId, store, onComplete, new DayImportListener(this), context);
                // Recorded so cancelAll can cancel the running task as well as its future.
                scheduler.tasks.add(task);
                task.execute(new ArrayList[0]);
            }

            private static class DayImportListener implements ImportCallback {

                private final DayImportRunnable runnable;

                DayImportListener(DayImportRunnable runnable) {
                    this.runnable = runnable;
                }

                @Override
                public void onResult(boolean success, String message) {
                    try {
                        // The count drops whether the day succeeded or not; failed days simply
                        // leave no entry in results.
                        runnable.scheduler.pendingCount.decrementAndGet();
                        if (success) {
                            // The message is the JSON array string built by reportResult, stored
                            // under the day's string form.
                            runnable.results.put(runnable.day.toString(), message);
                        }
                        // May send a cancelled result and set finished, so the zero check below
                        // then skips the success report.
                        checkCancelled(runnable.scheduler, runnable.callback);
                        if (runnable.scheduler.pendingCount.get() == 0) {
                            if (!runnable.scheduler.finished.get()) {
                                runnable.scheduler.finished.set(true);
                                runnable.callback.onResult(true, runnable.scheduler.mapToJsonString(runnable.results));
                            }
                        }

                    } catch (Exception e) {
                        // A JSONException from mapToJsonString lands here and becomes a failed
                        // overall result.
                        if (!runnable.scheduler.finished.get()) {
                            runnable.scheduler.finished.set(true);
                            runnable.callback.onResult(false, e.getMessage());
                        }
                    }


                }
            }
        }

        /**
         * Static entry point used by listeners; it delegates to the scheduler's own
         * notifyIfCancelled.
         */
        public static void checkCancelled(BackfillScheduler back, ImportCallback callback) {
            back.notifyIfCancelled(callback);

        }



        /**
         * cancel(true) interrupts work that is already running; cancelling something already
         * cancelled or finished has no further effect, so repeated calls are harmless. Exceptions
         * are logged rather than rethrown.
         */
        public final void cancelAll() {
            try {
                for (Future f : futures) {
                    f.cancel(true);

                }
                for (AsyncTask t : tasks) {
                    t.cancel(true);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }


        /**
         * The flag is set before notifying so notifyIfCancelled sees it; listeners finishing
         * afterwards also check it and skip their own report.
         */
        public void cancel() {
            cancelled.set(true);
            cancelAll();
            notifyIfCancelled(callback);
        }

        /**
         * Does nothing unless cancel() has run and a callback is given; a null callback skips
         * cancelAll as well.
         */
        public final void notifyIfCancelled(ImportCallback callback) {
            if (cancelled.get() && callback != null) {
                cancelAll();
                if (!finished.get()) {
                    finished.set(true);
                    callback.onResult(false, "cancelled");
                }
            }
        }
        /**
         * Each value must be the text of a JSON array, as produced by reportResult; it is parsed
         * back so the output nests real arrays, e.g. a day mapped to a two-record array string
         * becomes that day's key holding a two-element array. A value that is not an array throws
         * JSONException.
         */
        public String mapToJsonString(Map<String, String> map) throws JSONException {
            JSONObject root = new JSONObject();

            for (String key : map.keySet()) {
                JSONArray arr = new JSONArray(map.get(key));
                root.put(key, arr);
            }

            return root.toString();
        }
    }

    /**
     * Default single-day task: no label and no batch mode, so runImport takes the store import
     * path.
     */
    public HealthImportTask(SimpleDate day, String sessionId, HealthDataStore store, Callable onComplete, ImportCallback callback, Context context) {
        this(day, sessionId, null, store, onComplete, false, callback, context);
    }

    public HealthImportTask(SimpleDate day, String sessionId, String label, HealthDataStore store, Callable onComplete, boolean useBatch, ImportCallback callback, Context context) {
        this.callback = callback;
        this.day = day;
        // A null sessionId is replaced by "0".
        this.sessionId = sessionId == null ? "0" : sessionId;
        this.context = context;
        this.label = label;
        this.store = store;
        this.onComplete = onComplete;
        this.useBatch = useBatch;
    }

    /**
     * Batch-mode constructor: supplies the JSON payloads that importViaWriters parses, with
     * sessionId fixed to "0".
     */
    public HealthImportTask(SimpleDate day, String label, JSONObject biometricsJson, JSONObject dietJson, JSONObject bloodPressureJson, JSONObject supplementsJson, HealthDataStore store, Callable onComplete, boolean useBatch, ImportCallback callback, Context context) {
        this(day, "0", label, store, onComplete, useBatch, callback, context);
        this.biometricsJson = biometricsJson;
        this.dietJson = dietJson;
        this.bloodPressureJson = bloodPressureJson;
        this.supplementsJson = supplementsJson;
    }

    /**
     * Returns local midnight at the start of the following day; adding one DATE rolls over months
     * and years, so the last day of a month gives the first of the next.
     */
    public static long endOfDayMillis(SimpleDate d) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, d.getYear());
        c.set(Calendar.MONTH, d.getMonth() - 1);
        c.set(Calendar.DAY_OF_MONTH, d.getDay());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    // Returns the current time when it falls within the given day, otherwise the start of the following day.
    public static long clampedEndMillis(SimpleDate d) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, d.getYear());
        c.set(Calendar.MONTH, d.getMonth() - 1);
        c.set(Calendar.DAY_OF_MONTH, d.getDay());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, 1);
        // The three tests are: the day of month is not after today's, the month is not after the
        // current month, and now is before the end of the given day. Example at 14:00 on the 10th:
        // the 10th gives the current time, the 9th gives midnight starting the 10th because now is
        // past its end.
        if (d.getDay() <= Calendar.getInstance().get(Calendar.DAY_OF_MONTH) && d.getMonth() - 1 <= Calendar.getInstance().get(Calendar.MONTH) && Calendar.getInstance().getTimeInMillis() < c.getTimeInMillis()) {
            return Calendar.getInstance().getTimeInMillis();
        }
        return c.getTimeInMillis();
    }

    /**
     * Same fields as endOfDayMillis without the day added, so the two bracket one local day.
     */
    public static long startOfDayMillis(SimpleDate d) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, d.getYear());
        c.set(Calendar.MONTH, d.getMonth() - 1);
        c.set(Calendar.DAY_OF_MONTH, d.getDay());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Keeps the current hour and minute but zeroes seconds and milliseconds.
     */
    public static long currentTimeOnDayMillis(SimpleDate d) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, d.getYear());
        c.set(Calendar.MONTH, d.getMonth() - 1);
        c.set(Calendar.DAY_OF_MONTH, d.getDay());
        c.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Unlike currentTimeOnDayMillis this also takes seconds from the TimeOfDay.
     */
    public static long timeOnDayMillis(SimpleDate d, TimeOfDay time) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, d.getYear());
        c.set(Calendar.MONTH, d.getMonth() - 1);
        c.set(Calendar.DAY_OF_MONTH, d.getDay());
        c.set(Calendar.HOUR_OF_DAY, time.getHour());
        c.set(Calendar.MINUTE, time.getMinute());
        c.set(Calendar.SECOND, time.getSecond());
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }

    /**
     * Uses the default zone's offset at that instant, in milliseconds, so daylight saving is
     * included.
     */
    public static long getTimeZoneOffset(long dayMillis) {
        return TimeZone.getDefault().getOffset(dayMillis);
    }

    @Override
    public Void doInBackground(ArrayList... params) {
        return runImport(params);
    }

    /**
     * A null argument yields an empty list; on a JSONException the records parsed before the error
     * are kept and the rest are dropped.
     */
    public final List<BiometricRecord> parseBiometrics(JSONObject biometricsJson) {
        List<BiometricRecord> bioRecords = new ArrayList<>();
        if (biometricsJson != null) {
            try {
                JSONArray bioData = biometricsJson.getJSONArray("biometrics");
                for (int i = 0; i < bioData.length(); i++) {
                    JSONObject jsonBio = bioData.getJSONObject(i);
                    BiometricRecord bioRec = new BiometricRecord(jsonBio);
                    bioRecords.add(bioRec);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bioRecords;
    }

    public final List<BloodPressureRecord> parseBloodPressures(JSONObject bpJson) {
        List<BloodPressureRecord> bpRecords = new ArrayList<>();
        if (bpJson != null) {
            try {
                JSONArray bpData = bpJson.getJSONArray("bloodPressures");
                for (int i = 0; i < bpData.length(); i++) {
                    JSONObject jsonbp = bpData.getJSONObject(i);
                    BloodPressureRecord bpRecord = new BloodPressureRecord(jsonbp);
                    bpRecords.add(bpRecord);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bpRecords;
    }

    /**
     * The argument must be non-null; as above, a JSONException keeps the objects gathered so far.
     */
    public final List<JSONObject> parseNutrients(JSONObject waterJson) {
        List<JSONObject> waterObjects = new ArrayList<>();

        try {
            JSONArray nutrientData = waterJson.getJSONArray("nutrients");
            for (int i = 0; i < nutrientData.length(); i++) {
                JSONObject nutrient = nutrientData.getJSONObject(i);
                waterObjects.add(nutrient);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return waterObjects;
    }

    public Void runImport(ArrayList... params) {
        if (useBatch) {
            importViaWriters();
        } else {
            runStoreImport();
        }
        return null;
    }

    /**
     * Records whose toJson throws are logged and skipped, so the array can be shorter than the
     * list.
     */
    public static JSONArray toJsonArray(List<HealthRecord> entries) {
        Log.e(TAG, " entries.length(): " + entries.size());
        JSONArray json = new JSONArray();
        for (HealthRecord item : entries) {
            try {
                JSONObject itemJson = item.toJson();
                json.put(itemJson);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return json;
    }

    /**
     * Synchronized so the flag update, the send and the clear happen together. Example: a true
     * report with three records sends true and three items, a later false report sends false and
     * an empty array, and any report after that also sends false.
     */
    public final synchronized void reportResult(boolean result) {
        this.succeeded = this.succeeded && result;
        callback.onResult(succeeded, HealthImportTask.toJsonArray(pending).toString());
        pending.clear();

    }

    /**
     * Reports the importer's result flag whether or not value holds records. Only a non-empty
     * value adds to pending.
     */
    public final void onBackfillResult(boolean result, ArrayList value, HashMap nutrients, HashMap workouts) {
        // Extra maps from the importer are not used here; both branches report, differing only in
        // whether records were added first.
        if (value != null && value.size() != 0) {
            pending.addAll(value);
            reportResult(result);
        } else {
            reportResult(result);
        }
    }

    /**
     * Writers run in this order; an exception from one skips the later writers, is only logged,
     * and this path never calls reportResult.
     */
    public final void importViaWriters() {
        List<BiometricRecord> bioRecords = parseBiometrics(this.biometricsJson);
        List<JSONObject> foodObjects = parseNutrients(this.dietJson);
        List<JSONObject> supplements = parseNutrients(this.supplementsJson);
        List<BloodPressureRecord> bpRecords = parseBloodPressures(this.bloodPressureJson);
        try {
            new BiometricSync(this.store, this.day, bioRecords, bpRecords, context, label).startSync();
            new NutrientExporter(this.store, this.day, this.context, foodObjects).runExport();
            new SupplementSync(supplements, this.store, context, day).sync();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public final void runStoreImport() {
        // The day is logged as an int.
        Log.e(TAG, "RUNNING IMPORT: day: " + (int) day.getDay());
        if (store == null) {
            Log.e(TAG, "mStore is null");
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        onComplete.call();
                        reportResult(true);
                        return;
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                        reportResult(false);
                        return;
                    }
                }
            });

            return;
        }
        try {
            // The lambda adapts the importer's four-argument callback to onBackfillResult, which
            // may report many times as results arrive.
            new SamsungHealthImporter(day, this.sessionId, this.store, (result, value, nutrients, workouts) -> onBackfillResult(result, value, nutrients, workouts), context, false).startImport();
        } catch (Exception e) {
            // A failure to start reports false and also flushes any pending records.
            reportResult(false);
            Log.e(TAG, e.getMessage(), e);
        }

    }

}
