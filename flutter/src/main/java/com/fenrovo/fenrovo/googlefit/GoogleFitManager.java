/*
 * Imports one day's Google Fit data in an AsyncTask and hands the result to a listener.
 * doInBackground starts an ImportWorkoutsFromGoogleFit task. That task's callback adds the
 * returned entries to importedEntries and calls finishTask. finishTask counts taskCount down and
 * ANDs each result into success. When the count reaches zero, it passes the combined flag, the
 * entries as a JSON array string, and any exception to the listener. The static helpers give the
 * local day bounds in milliseconds and the read permissions to request.
 */
package com.fenrovo.fenrovo.googlefit;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrovo.fenrovo.model.Day;
import com.fenrovo.fenrovo.model.DiaryEntry;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.HealthDataTypes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

public class GoogleFitManager extends AsyncTask<ArrayList<DiaryEntry>, Void, Void> {

    public static final String SOURCE_GOOGLEFIT = "Google Fit";
    onImportGoogleFitManagerListener importListener;
    final static String TAG = GoogleFitManager.class.getSimpleName();
    private Day day;
    private String dayInfo;
    private Context context;
    /**
     * Number of imports still pending. It starts at 1 because importWorkouts starts one import, so
     * another import started in doInBackground would need this start value raised.
     */
    private AtomicInteger taskCount = new AtomicInteger(1);
    /**
     * Filled by the workout callback and serialized only when finishTask sees the count reach
     * zero.
     */
    private ArrayList<DiaryEntry> importedEntries = new ArrayList<>();
    /**
     * Combined outcome of every finishTask call; once any call passes false it stays false.
     */
    private boolean success = true;

    public GoogleFitManager(Day day, onImportGoogleFitManagerListener importListener, Context context) {
        // Uses an empty dayInfo, which is passed on to ImportWorkoutsFromGoogleFit.
        this(day, "", importListener, context);
    }

    public GoogleFitManager(Day day, String dayInfo, onImportGoogleFitManagerListener importListener, Context context) {
        this.importListener = importListener;
        this.day = day;
        this.context = context;
        this.dayInfo = dayInfo;
    }

    /**
     * Returns local midnight at the start of the following day, or the current time if that
     * midnight is still ahead. So today's range ends "now" and past days end at their next
     * midnight.
     */
    public static long GetEndTimeFromDay(Day day)
    {
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.YEAR, day.getYear());
        // Day months are 1-based and Calendar.MONTH is 0-based, so month 12 becomes index 11.
        startCal.set(Calendar.MONTH, day.getMonth()-1);
        startCal.set(Calendar.DAY_OF_MONTH, day.getDay());
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        // add carries over into month and year, so the last day of a month yields the first day of
        // the next month.
        startCal.add(Calendar.DAY_OF_MONTH, 1);

        if(Calendar.getInstance().getTimeInMillis() < startCal.getTimeInMillis()) {
            // The end of the day lies in the future, so cap it at the current time.

            Log.d(TAG, "using current time not end time");
            return Calendar.getInstance().getTimeInMillis();
        }

        return startCal.getTimeInMillis();
    }

    /**
     * Returns an empty array for a null list and skips null entries. An entry whose toJSON throws
     * is logged and left out, so the array can be shorter than the input.
     */
    public static JSONArray diaryEntriesToJSONArray(List<DiaryEntry> diaryEntries)
    {
        JSONArray jsonArray = new JSONArray();

        if(diaryEntries != null)
        {
            for(DiaryEntry entry : diaryEntries)
            {
                if(entry != null) {
                    try {
                        jsonArray.put(entry.toJSON());
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }

        return jsonArray;
    }

    /**
     * synchronized so the decrement, the success merge and the zero check happen as one step for
     * each completing import.
     */
    private synchronized void finishTask(boolean success, Exception exception) {
        // Keeps the count from going below zero, for example after doInBackground has forced it to
        // 0.
        if (taskCount.get() != 0) {
            taskCount.decrementAndGet();
        }

        this.success &= success;

        // The listener fires whenever the count is zero after this call, with the exception from
        // this call only.
        if(taskCount.get() == 0) {
            importListener.onGoogleFitManager(this.success, GoogleFitManager.diaryEntriesToJSONArray(importedEntries).toString(), exception);
        }
    }

    /**
     * Read-only access to activity sessions and six data types; these are the permissions the
     * Google Fit account must grant.
     */
    public static FitnessOptions getFitnessOptions() {

        FitnessOptions fitnessOptions = FitnessOptions.builder()
                .accessActivitySessions(FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_SLEEP_SEGMENT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_HEIGHT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
                .addDataType(HealthDataTypes.TYPE_BLOOD_PRESSURE, FitnessOptions.ACCESS_READ)
                .addDataType(HealthDataTypes.TYPE_BLOOD_GLUCOSE, FitnessOptions.ACCESS_READ)
                .build();

        return fitnessOptions;
    }

    /**
     * Local midnight at the start of the day, built the same way as GetEndTimeFromDay but without
     * the one-day add.
     */
    public static long getStartTimeLocal(Day day)
    {
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.YEAR, day.getYear());
        startCal.set(Calendar.MONTH, day.getMonth()-1);
        startCal.set(Calendar.DAY_OF_MONTH, day.getDay());
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);

        return startCal.getTimeInMillis();
    }

    private void importWorkouts()
    {
        // This manager is passed as the sub-task's execute argument; the lambda is its completion
        // callback.
        new ImportWorkoutsFromGoogleFit(day, (success, entries) -> {
            // A null or empty result adds nothing but still counts the import as finished.
            if(entries != null && entries.size() != 0)
            {
                importedEntries.addAll(entries);
            }
            finishTask(success, null);
        }, context, dayInfo).execute(this);
    }

    /**
     * Does nothing because results reach the caller through importListener, not through this
     * task's return value.
     */
    public void onPostExecute(Void share) {
    }

    @Override
    public Void doInBackground(ArrayList<DiaryEntry>... entries) {

        // If starting the import throws, the count is forced to zero so that the following
        // finishTask reports failure and the exception at once.
        try {
            importWorkouts();
        }
        catch (Exception e)
        {
            //Finish tasks quickly with error...
            taskCount.getAndSet(0);
            finishTask(false, e);
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }

        return null;
    }

    /**
     * Receives the overall success flag, the imported entries as a JSON array string, and any
     * exception; it is called from finishTask.
     */
    public interface onImportGoogleFitManagerListener
    {
        void onGoogleFitManager(boolean success, String entries, Exception exc);
    }
}
