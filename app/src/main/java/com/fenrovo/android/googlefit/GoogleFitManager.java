/*
 * Coordinates one Google Fit sync for a day: two imports from Google Fit and three exports of the
 * diary's exercise, biometrics and food. runGoogleFit works on a worker thread: it deletes the
 * day's Google Fit-source entries, loads the diary and starts a GoogleFitManager, whose
 * onPostExecute launches the five jobs. Each job's callback calls finishTask, and imported entries
 * collect in importedEntries. When the shared taskCount falls from five to zero, the import
 * listener receives them; runGoogleFit's listener then saves them, reloads the diary and refreshes
 * whichever diary fragment is attached.
 */
package com.fenrovo.android.googlefit;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.fragments.DiaryFragmentV2;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Diary;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GoogleFitManager extends AsyncTask<Void, Void, ArrayList<DiaryEntry>>
{

    /**
     * Set by the constructor and called from finishTask when the count reaches zero.
     */
    onImportGoogleFitManagerListener importListener = null;
    onExportGoogleFitManagerListener exportListener = null;
    static final String TAG = GoogleFitManager.class.getSimpleName();
    private Day day = null;
    /**
     * Replaced by the caller's list in the constructor and passed to all five jobs.
     */
    private ArrayList<DiaryEntry> diaryEntries = new ArrayList<DiaryEntry>();
    /**
     * Filled only from the two import callbacks, and handed to the listener as it stands when the
     * count reaches zero.
     */
    private ArrayList<DiaryEntry> importedEntries = new ArrayList<DiaryEntry>();
    private Context context = null;

    /**
     * A task count that controls async background loads.  When this count reaches 0,
     * a callback is fired
     */
    private volatile int taskCount = 0;


    /**
     * Passed through unchanged to the two importers.
     */
    private String dayInfo;
    /**
     * Compared by the exporters to skip entries from Google Fit, and passed by runGoogleFit to the
     * delete that runs before the diary is loaded.
     */
    public static final String SOURCE_GOOGLEFIT = "Google Fit";

    public GoogleFitManager(Day day, onImportGoogleFitManagerListener importListener, ArrayList<DiaryEntry> diaryEntries, Context context, String dayInfo)
    {
        this.importListener = importListener;
        this.diaryEntries = diaryEntries;
        this.day = day;
        this.context = context;
        this.dayInfo = dayInfo;

        //There are 5 tasks that must be complete before this process is complete
        //  1. import the biometrics from google fit
        //  2. import the workouts from google fit
        //  3. export the exercise to google fit
        //  4. export the biometrics to google fit
        //  5. export the foods to google fit
        taskCount = 5;
    }

    /**
     * Returning null only defers the work to onPostExecute, where the jobs issue their own Google
     * Fit calls.
     */
    @Override
    protected ArrayList<DiaryEntry> doInBackground(Void... voids)
    {
        return null;
    }

    @Override
    protected void onPostExecute(final ArrayList<DiaryEntry> result)
    {
        // Jobs start one after another. A job whose callback runs synchronously, such as an
        // exercise export with no entries or the biometric export, decrements the count before the
        // next job starts.
        try
        {
            // Import the Google fit biometric data
            ImportBiometricsFromGoogleFit importBiometricsFromGoogleFit = new ImportBiometricsFromGoogleFit(this.day, new ImportBiometricsFromGoogleFit.onImportBiometricsListener()
            {
                @Override
                public void onImportBiometrics(boolean isCanceled, ArrayList<DiaryEntry> onImportBiometrics)
                {
                    // A null or empty result still counts as finished, so the count drops whether
                    // or not anything was imported.
                    if(onImportBiometrics == null || onImportBiometrics.size() == 0)
                        finishTask();
                    else
                    {
                        importedEntries.addAll(onImportBiometrics);
                        finishTask();
                    }
                }
            }, diaryEntries, context, dayInfo);
            importBiometricsFromGoogleFit.execute();

            // Import the Google fit workouts
            ImportWorkoutsFromGoogleFit importWorkoutsFromGoogleFit = new ImportWorkoutsFromGoogleFit(this.day, new ImportWorkoutsFromGoogleFit.onImportWorkoutsListener() {
                @Override
                public void onImportWorkouts(boolean isCancelled, ArrayList<DiaryEntry> onImportWorkouts) {
                    if(onImportWorkouts == null || onImportWorkouts.size() == 0)
                        finishTask();
                    else
                    {
                        importedEntries.addAll(onImportWorkouts);
                        finishTask();
                    }
                }
            }, diaryEntries, context, dayInfo);
            importWorkoutsFromGoogleFit.execute();


            // Exports the exercises that have been logged in Fenrovo
            ExportExerciseToGoogleFit exportExerciseToGoogleFit = new ExportExerciseToGoogleFit(this.day, diaryEntries, new ExportExerciseToGoogleFit.onExportExerciseListener() {
                @Override
                public void onExportExercises(boolean isCancelled, ArrayList<DiaryEntry> onExportExercises) {
                    // Export callbacks ignore both arguments, so a failed export counts the same
                    // as a successful one.
                    finishTask();
                }
            }, context);
            exportExerciseToGoogleFit.execute();


            ExportBiometricsToGoogleFit exportBiometricsToGoogleFit = new ExportBiometricsToGoogleFit(this.day, diaryEntries, new ExportBiometricsToGoogleFit.onExportBiometricsListener() {
                @Override
                public void onExportBiometrics(boolean isCancelled, ArrayList<DiaryEntry> onExportBiometrics) {
                    finishTask();
                }
            }, context);
            exportBiometricsToGoogleFit.execute();


            ExportFoodsToGoogleFit exportFoodsToGoogleFit = new ExportFoodsToGoogleFit(this.day, diaryEntries, new ExportFoodsToGoogleFit.onExportFoodsListener() {
                @Override
                public void onExportFoods(boolean isCancelled, ArrayList<DiaryEntry> onExportFoods) {
                    finishTask();
                }
            }, context);
            exportFoodsToGoogleFit.execute();

        }
        catch (Exception ex)
        {
            // ex.toString() is used whenever either value is non-null; the fixed text is chosen
            // only when both are null.
            String errorMessage = ex.getMessage() != null || ex.toString() != null ? ex.toString() : "Unknown error in googlefit manager post excecute";
            // A count of one makes this finishTask fire the listener at once with whatever has
            // been imported so far; tasks that call back later take the count below zero.
            taskCount = 1;
            finishTask();
            Log.e(TAG, errorMessage);
        }
    }

    public interface onImportGoogleFitManagerListener
    {
        void onGoogleFitManager(boolean isCancelled, ArrayList<DiaryEntry> googleFitEntries);
    }

    public interface onExportGoogleFitManagerListener
    {
        void onGoogleFitManager(boolean isExportSuccessful, ArrayList<DiaryEntry> googleFitEntries);
    }

    /**
     * Every started task must call back exactly once. A missing call leaves the listener unfired;
     * it fires only when the count reaches zero. The method is synchronized, so concurrent
     * callbacks decrement one at a time.
     */
    private synchronized void finishTask()
    {
        // After the constructor sets 5, the fifth callback takes the count to 0 and fires the
        // listener with isCancelled true; any later call takes it to -1 and fires nothing.
        taskCount--;
        if(taskCount == 0) //We reached the end of the imports/exports
            this.importListener.onGoogleFitManager(true, this.importedEntries);
    }

    /**
     * Returns the current time when day is today; otherwise it returns day.toDate() moved forward
     * one calendar day.
     */
    public static long GetEndTimeFromDay(Day day)
    {
        Calendar beginTime = Calendar.getInstance();
        Date date = new Date();
        beginTime.setTime(date);
        long endTime = date.getTime();
        if(!day.isEqualDate(date))
        {
            // The requested day is not today, so it ends at the start of the following day
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(day.toDate());
            calendar.add(Calendar.DATE, 1);
            endTime = calendar.getTimeInMillis();
        }
        return endTime;
    }

    public static void removeGoogleFitEntries(List<DiaryEntry> diaryEntries) {

        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove inside a for-each loop would raise; the caller's list is changed in place.
        Iterator<DiaryEntry> iter = diaryEntries.iterator();
        while (iter.hasNext()) {
            DiaryEntry entry = iter.next();
            if (Utils.isGoogleFitEntry(entry)) {
                iter.remove();
            }
        }
    }

    /**
     * The progress dialog is shown only for a valid activity whose given dialog is null or not
     * showing; otherwise the given dialog, possibly null, is the one dismissed later.
     */
    public static void runGoogleFit(final MainActivity activity, Dialog progressDialog) {

        Dialog progress = progressDialog;

        if (Utils.isValidActivity(activity)) {

            if ((progressDialog == null || !progressDialog.isShowing())) {
                progress = Crondroid.dismissAndShow(progressDialog, activity, "", "Loading...", true);
            }
        }

        final Dialog progressLambda = progress;

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Runs before loadDiary, so the entries passed to the manager are read after
                    // the delete for the Google Fit source has run.
                    FenrovoQuery.deleteSourceDiaryEntriesForDay(FenrovoApplication.getCurDay().toString(), GoogleFitManager.SOURCE_GOOGLEFIT);

                    final Diary diary = FenrovoQuery.loadDiary(FenrovoApplication.getCurDay());
                    ArrayList<DiaryEntry> existingEntries = diary.getEntries();

                    GoogleFitManager googleFitManager = new GoogleFitManager(FenrovoApplication.getCurDay(), new GoogleFitManager.onImportGoogleFitManagerListener() {

                        @Override
                        public void onGoogleFitManager(boolean isCancelled, final ArrayList<DiaryEntry> GFEntries) {

                            // With nothing imported, the diary loaded before the sync is shown as
                            // it is and nothing is saved.
                            if(GFEntries == null || GFEntries.size() == 0){

                                DiaryFragmentV2.loadingDiary = false;
                                Crondroid.dismiss(progressLambda);

                                if(activity.getDiaryFragment() != null)
                                    activity.getDiaryFragment().updateUI(diary);
                            }
                            else {

                                // Saving and reloading run on another thread, so the callback
                                // itself returns at once.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            if (GFEntries != null && GFEntries.size() > 0) {
                                                JSONObject newEntries = FenrovoQuery.addOrReplaceDiaryEntries(GFEntries);
                                                // The in-memory diary gets the entries only when the
                                                // save returns a result, but the UI is refreshed
                                                // from a fresh load either way.
                                                if (newEntries != null) {
                                                    for (DiaryEntry entry : GFEntries) {
                                                        diary.addEntry(entry);
                                                    }
                                                }
                                            }

                                            final Diary updatedDiary = FenrovoQuery.loadDiary(FenrovoApplication.getCurDay());

                                            // If the passed activity's fragment exists but is not
                                            // added, while the active MainActivity has an attached
                                            // fragment, that one is refreshed instead. If no
                                            // attached fragment is found, only the loading flag is
                                            // cleared.
                                            if(activity.getDiaryFragment() != null && !activity.getDiaryFragment().isAdded() && (FenrovoApplication.get().getActiveActivity() instanceof MainActivity) && ((MainActivity)(FenrovoApplication.get().getActiveActivity())).getDiaryFragment() != null && ((MainActivity)(FenrovoApplication.get().getActiveActivity())).getDiaryFragment().isAdded()) {

                                                ((MainActivity) FenrovoApplication.get().getActiveActivity()).getDiaryFragment().loadingDiary = false;
                                                ((MainActivity) FenrovoApplication.get().getActiveActivity()).getDiaryFragment().updateUI(updatedDiary);
                                            }
                                            else if (activity.getDiaryFragment() != null && activity.getDiaryFragment().isAdded()) {
                                                activity.getDiaryFragment().loadingDiary = false;
                                                activity.getDiaryFragment().updateUI(updatedDiary);
                                            }
                                            else {
                                                DiaryFragmentV2.loadingDiary = false;
                                            }

                                        } catch (Exception ex) {

                                            DiaryFragmentV2.loadingDiary = false;
                                            Crondroid.dismissProgressAndHandleError(progressLambda, activity, ex.getMessage(), ex);
                                        } finally {
                                            // Runs in finally, so the dialog is dismissed on the
                                            // error path too.
                                            Crondroid.dismiss(progressLambda);
                                        }
                                    }
                                }).start();
                            }
                        }
                    }, existingEntries, activity, diary.getDayInfoMeta());
                    // The rest of the sync continues in the task's onPostExecute.
                    googleFitManager.execute();


                } catch (Exception ex) {
                    // Failures before the manager starts, such as in the delete or the load, clear
                    // the loading flag and report the error rather than waiting for a callback.
                    DiaryFragmentV2.loadingDiary = false;
                    Crondroid.dismissProgressAndHandleError(progressLambda, activity, ex.getMessage(), ex);
                }
            }
        }).start();
    }

    /**
     * The write types are exactly the ones the exporters insert: weight, height, heart rate, body
     * fat, calories, activity segments and nutrition. The read types cover steps, calories,
     * activity, height, weight and heart rate.
     */
    public static FitnessOptions getFitnessOptions()
    {
        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_HEIGHT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_HEIGHT, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_NUTRITION, FitnessOptions.ACCESS_WRITE)
                .build();
    }
}
