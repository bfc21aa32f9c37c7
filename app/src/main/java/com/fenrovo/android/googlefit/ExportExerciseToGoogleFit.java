/*
 * Writes the total calories of a day's exercise entries to Google Fit as one session. The
 * constructor keeps only Exercise entries whose source is not the Google Fit source. execute sums
 * their calories and either reports at once when none are kept or passes the truncated total to
 * saveExercise. saveExercise builds a calorie data set and an activity-segment data set over the
 * same 23-hour span from the day's time, and inserts them with a session. The listener is then
 * called from the insert task's success or failure callback, or from the catch block.
 */
package com.fenrovo.android.googlefit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.Exercise;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ExportExerciseToGoogleFit {

    /**
     * GoogleFitManager counts any call as one finished task, so each run of execute ends in one
     * call on each of its paths.
     */
    onExportExerciseListener listener = null;
    static final String TAG = ExportExerciseToGoogleFit.class.getSimpleName();

    private Day day = null;
    private ArrayList<DiaryEntry> diaryEntries = null;
    private Context context = null;


    public ExportExerciseToGoogleFit(Day day, ArrayList<DiaryEntry> diaryEntries, onExportExerciseListener listener, Context context) {
        this.listener = listener;
        this.day = day;
        this.context =  context;
        this.diaryEntries = new ArrayList<DiaryEntry>();

        // A null source counts as a local entry and is kept.
        for(DiaryEntry diaryEntry : diaryEntries)
        {
            if (diaryEntry instanceof Exercise)
            {
                Exercise exercise = (Exercise) diaryEntry;
                if(exercise.getSource() == null || !exercise.getSource().equals(GoogleFitManager.SOURCE_GOOGLEFIT))
                    this.diaryEntries.add(exercise);
            }
        }
    }

    /**
     * Writes the day's exercise calories as one session; a day without exercise reports completion
     * at once. GoogleFitManager ignores the flag and counts the call as one finished task.
     */
    protected void execute()
    {
        double calories = 0;
        for (DiaryEntry diaryEntry : this.diaryEntries)
            calories += getExerciseCalories((Exercise) diaryEntry);
        // An empty list skips the insert but still calls the listener so the manager's count
        // drops. Otherwise the int cast truncates the total: 250.7 + 100.6 = 351.3 is sent as 351.
        if (this.diaryEntries.isEmpty())
            this.listener.onExportExercises(true, null);
        else
            saveExercise((int) calories, day.getTime());
    }


    /**
     * Returns zero for Google Fit entries so they add nothing to a sum; the constructor has
     * already removed such entries from this class's own list.
     */
    double getExerciseCalories(Exercise exercise)
    {
        if (exercise.getSource() != null) {
            if (exercise.getSource().equals(GoogleFitManager.SOURCE_GOOGLEFIT)) {
                return 0;
            }
        }

        return exercise.getCalories();
    }

    private void saveExercise(int caloriesBurned, long time) {
        try {

            // Start and end begin from the same millisecond value, and the end is moved 23 hours
            // later, so a time of 0 gives an end of 82,800,000 ms.
            Calendar startTime = Calendar.getInstance();
            startTime.setTimeInMillis(time);

            Calendar endTime = Calendar.getInstance();
            endTime.setTimeInMillis(startTime.getTimeInMillis());

            endTime.add(Calendar.HOUR, 23);

            DataSource calorieSource = new DataSource.Builder()
                    .setAppPackageName(Crondroid.PACKAGE_NAME)
                    .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                    .setType(DataSource.TYPE_RAW)
                    .build();
            DataSet calorieDataSet = DataSet.create(calorieSource);

            // Create a data point for the calorie DataSet.
            DataPoint calorieDataPoint =
                    DataPoint.create(calorieSource)
                            .setTimeInterval(time, endTime.getTimeInMillis(), TimeUnit.MILLISECONDS);
            // Math.abs makes a negative total positive, so -120 is stored as 120; FIELD_CALORIES
            // takes a float, widened from the int.
            calorieDataPoint.getValue(Field.FIELD_CALORIES).setFloat(Math.abs(caloriesBurned));

            calorieDataSet.add(calorieDataPoint);



            // The activity segment covers the same interval as the calorie point and the session,
            // with the activity set to UNKNOWN while the session itself uses OTHER.
            DataSource activitySegments =
                    new DataSource.Builder()
                            .setAppPackageName(Crondroid.PACKAGE_NAME)
                            .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                            .setType(DataSource.TYPE_DERIVED)
                            .build();

            DataSet activityDataSet = DataSet.create(activitySegments);

            // Create a data point for the activity DataSet.
            DataPoint activityDataPoint =
                    DataPoint.create(activitySegments)
                            .setTimeInterval(time, endTime.getTimeInMillis(), TimeUnit.MILLISECONDS);
            activityDataPoint.getValue(Field.FIELD_ACTIVITY).setActivity(FitnessActivities.UNKNOWN);

            activityDataSet.add(activityDataPoint);

            // The identifier depends only on day.toString(), so every export of the same day
            // produces a session with the same identifier.
            Session session =
                    new Session.Builder()
                            .setName("Fenrovo Activity")
                            .setDescription("activity description")
                            .setIdentifier("crondroid_exercise_" + day.toString())
                            .setActivity(FitnessActivities.OTHER)
                            .setStartTime(time, TimeUnit.MILLISECONDS)
                            .setEndTime(endTime.getTimeInMillis(), TimeUnit.MILLISECONDS)
                            .build();

            // Both data sets travel in one request with the session, whose start and end equal
            // their points' interval.
            SessionInsertRequest sessionInsertRequest =
                    new SessionInsertRequest.Builder()
                            .setSession(session)
                            .addDataSet(activityDataSet)
                            .addDataSet(calorieDataSet)
                            .build();

            // Success reports true and failure false; GoogleFitManager ignores the value and only
            // counts the call.
            Fitness.getSessionsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                    .insertSession(sessionInsertRequest)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            listener.onExportExercises(true, null);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            listener.onExportExercises(false, null);
                        }
                    });
        }
        catch (Exception ex)
        {
            // String.valueOf turns a null message into the text "null" rather than throwing, and
            // the listener is still called so the manager's count keeps falling.
            Log.e("ExpEx", String.valueOf(ex.getMessage()), ex);
            listener.onExportExercises(false, null);
        }
    }

    public interface onExportExerciseListener
    {
        void onExportExercises(boolean isCancelled, ArrayList<DiaryEntry> onExportExercises);
    }
}
