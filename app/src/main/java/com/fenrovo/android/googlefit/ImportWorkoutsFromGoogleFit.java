/*
 * Reads one day's Google Fit activity history aggregated per activity type and turns each bucket
 * into an Exercise for onImportWorkoutsListener. execute() sends a bucketed read, and dumpDataSet
 * fills each bucket's Exercise with name, duration, start time and calories. In-vehicle buckets
 * only lend their calories to an entry whose name contains "Daily". Sleep buckets are pooled by
 * isSleepEntry into one sleep-hours Biometric, and the rest are kept once tagged with an external
 * id.
 */
package com.fenrovo.android.googlefit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fenrovo.android.model.Biometric;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.model.Exercise;
import com.fenrovo.android.model.Time;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ImportWorkoutsFromGoogleFit {

    static final String TAG = ImportBiometricsFromGoogleFit.class.getSimpleName();
    onImportWorkoutsListener listener = null;
    private Day day = null;


    private Context _context;
    private ArrayList<DiaryEntry> diaryEntries;
    private String _dayInfo;


    public ImportWorkoutsFromGoogleFit(Day day, onImportWorkoutsListener listener, ArrayList<DiaryEntry> diaryEntries, Context context, String dayInfo) {
        this.listener = listener;
        this.diaryEntries = diaryEntries;
        this.day = day;
        this._dayInfo = dayInfo;
        _context = context;
    }

    protected void execute() {
        //####Fetch the day's workouts
        long startTime = day.getTime();
        long endTime;

        // For today the window ends at the current moment; past days use the end time
        // GoogleFitManager computes for that day.
        if(day.getTime() == Day.today().getTime()){
             endTime = Calendar.getInstance().getTimeInMillis();
        } else {
             endTime = GoogleFitManager.GetEndTimeFromDay(day);
        }

        //Aggregate calories, activities and steps per activity type
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByActivityType(1, TimeUnit.SECONDS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        Fitness.getHistoryClient(this._context, GoogleSignIn.getLastSignedInAccount(this._context))
                .readData(readRequest).addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
            @Override
            public void onSuccess(DataReadResponse dataReadResponse) {
                Log.i("FIT_EXERCISE", "onSuccess()");

                // Used for aggregated data
                if (dataReadResponse.getBuckets().size() > 0) {

                    ArrayList<DiaryEntry> result = new ArrayList<>();

                    Log.i("MyApp", "Number of returned buckets of DataSets is: "
                            + dataReadResponse.getBuckets().size());
                    List<Exercise> sleepList = new ArrayList<>();
                    Exercise inVehicleExcercise = null;
                    for (Bucket bucket : dataReadResponse.getBuckets()) {
                        Log.i("MyApp", "==================================================");
                        // One Exercise per bucket, carrying the user's weight in pounds; buckets
                        // for which dumpDataSet sets no name are skipped by the null-name checks
                        // below.
                        Exercise exercise = new Exercise();
                        exercise.setSource("Google Fit");
                        exercise.setDay(day);
                        exercise.setWeight(FenrovoQuery.getWeightInPounds());

                        if (FenrovoQuery.getBooleanPref("DG_ON", false)) {
                            exercise.setOrder(DiaryGroup.toOrder(
                                    FenrovoQuery.getIntPref("DIDEVIMP", 0),
                                    1));
                        }

                        for (DataSet dataSet : bucket.getDataSets()) {
                            dumpDataSet(dataSet, exercise);
                        }
                        // An "in_vehicle" bucket, named "in vehicle (Google Fit)", is never added
                        // itself. Only the last one seen is kept for its calories.
                        if (exercise.getName() != null && exercise.getName().contains("in vehicle")) {
                            inVehicleExcercise = exercise;
                            continue;
                        }
                        if(exercise.getName() != null && exercise.getName().contains("Daily Activity") && exercise.getAmount() > 1000){
                            //Skip Daily Activity entries longer than 1000 minutes
                            exercise.setName(null);
                        }
                        // isSleepEntry appends sleep buckets to sleepList as a side effect and
                        // returns true, so they never reach result as Exercises.
                        if(exercise.getName() != null && !isSleepEntry(exercise, sleepList)) {
                            // Start time, end time and bucket type are added as numbers, not
                            // joined as text: times 1000 and 2000 with bucket type 3 contribute
                            // 3003. A null return drops the exercise.
                            exercise = (Exercise) Utils.setGoogleFitExternalId(exercise, "" + (bucket.getStartTime(TimeUnit.MILLISECONDS) + bucket.getEndTime(TimeUnit.MILLISECONDS)
                                    + bucket.getBucketType() + exercise.getActivityId()), _dayInfo);
                            if(exercise != null){
                                result.add(exercise);
                            }
                        }
                    }
                    //Add in-vehicle Calories to "Daily Activity"
                    if(inVehicleExcercise != null){
                        // Runs before the sleep Biometric is appended, so every element is still
                        // an Exercise with a non-null name and the cast holds. Only the first name
                        // containing "Daily" receives the in-vehicle calories; with none, they are
                        // dropped.
                        for(DiaryEntry e : result){
                            Exercise exercise = (Exercise) e;
                            if(exercise.getName().contains("Daily")){
                                exercise.setCalories(exercise.getCalories() + inVehicleExcercise.getCalories());
                                break;
                            }
                        }
                    }
                    // All sleep buckets collapse into one Biometric of total hours: buckets of 300
                    // and 150 minutes give 450 minutes, stored as 7.5.
                    if(sleepList.size() > 0){
                        int minutes = 0;
                        for (Exercise e: sleepList) {
                            minutes += e.getAmount();
                        }
                        Biometric entry = new Biometric();
                        entry.setDay(day);
                        entry.setSource("Google Fit");
                        entry.setAmount(minutes / 60.0);
                        entry.setMetricId(764);
                        entry.setUnitId(763);
                        if(FenrovoQuery.getBooleanPref("DG_ON", false)){
                            entry.setOrder(DiaryGroup.toOrder(FenrovoQuery.getIntPref("DIDEVIMP", 0),
                                    1));
                        }
                        // The id ends in the total minutes, e.g. "sleep764762450" for 450, so a
                        // changed total gets a new id; a null return leaves the entry out.
                        entry = (Biometric) Utils.setGoogleFitExternalId(entry, "sleep764762" + minutes, _dayInfo);
                        if(entry != null){
                            result.add(entry);
                        }
                    }
                    listener.onImportWorkouts(true, result);
                } else {
                    listener.onImportWorkouts(true, null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.i("FIT_EXERCISE", "onFailure()");
                listener.onImportWorkouts(false, null);
            }
        });
    }

    /**
     * Call at most once per exercise, since a true result also appends it to sleepList; the match
     * is case-sensitive on "sleep".
     */
    private boolean isSleepEntry(Exercise exercise, List<Exercise> sleepList) {
        if(exercise.getName().contains("sleep")){
            sleepList.add(exercise);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Copies one aggregated data set into exercise while logging every field. Activity summaries
     * set name and duration, calorie aggregates set calories, and every data point overwrites the
     * start time, so the last point processed decides it. Step counts are only logged.
     */
    private boolean dumpDataSet(DataSet dataSet, Exercise exercise) {
        Log.i(TAG, "Data returned for Data type: " + dataSet.getDataType().getName());

        for (DataPoint dp : dataSet.getDataPoints()) {
            for (Field field : dp.getDataType().getFields()) {
                Log.i(TAG, "\tField: " + field.getName() + " Value: " + dp.getValue(field));
                if(field.getName().compareToIgnoreCase("activity") == 0){
                    Log.e(TAG, "\tactivity: " + dp.getValue(field).asActivity());
                }
            }

            DataType dt = dataSet.getDataType();
            if (dt.equals(DataType.AGGREGATE_ACTIVITY_SUMMARY)) {
                for (Field field : dp.getDataType().getFields()) {
                    if (field.equals(Field.FIELD_ACTIVITY)) {
                        String str = dp.getValue(field).asActivity();
                        setExcerciseName(exercise, str);
                    }
                    if(field.equals(Field.FIELD_DURATION)){
                        // FIELD_DURATION is in milliseconds; integer division truncates to whole
                        // minutes, e.g. 5,400,000 ms gives 90 and 59,999 ms gives 0.
                        exercise.setAmount(dp.getValue(field).asInt()/1000/60);
                    }
                }
            }

            try {
                Calendar exerciseTime = Calendar.getInstance();
                exerciseTime.setTimeInMillis(dp.getStartTime(TimeUnit.MILLISECONDS));
                // Hour and minute are joined without zero padding, so 07:05 yields "7:5"; an
                // exception is logged and leaves any earlier time in place.
                exercise.setTime(new Time(exerciseTime.get(Calendar.HOUR_OF_DAY) + ":" + exerciseTime.get(Calendar.MINUTE)));
            }
            catch(Exception e){
                Log.e("IMP_FIT", e.getMessage());
            }

            if (dt.equals(DataType.AGGREGATE_CALORIES_EXPENDED)) {
                for (Field field : dp.getDataType().getFields()) {
                    if (field.equals(Field.FIELD_CALORIES)) {
                        // Calories are stored negated, so 250 expended kcal becomes -250; the
                        // in-vehicle addition in execute() sums these negated values.
                        float calories = -dp.getValue(field).asFloat();
                        exercise.setCalories(calories);
                    }
                }
            }
        }
        return true;
    }


    /**
     * Names equal to "still" in any case, or containing "unknown", leave the existing name
     * unchanged. Otherwise dots and underscores become spaces, so "running.jogging" becomes
     * "running jogging (Google Fit)". A null name would throw at toLowerCase.
     */
    private void setExcerciseName(Exercise exercise, String name) {
        if(name.toLowerCase().equals("still"))
            name = null;
        if( name != null && name.contains("unknown"))
            name = null;
        if( name != null)
            name = String.format("%s (%s)",
                    name.replace(".", " ").replace("_", " "),
                    "Google Fit");

        if (name != null) {
            exercise.setName(name);
        }
    }

    /**
     * success is false only on a failed read; myList is null then or when no buckets came back,
     * otherwise it holds Exercises plus at most one sleep Biometric, possibly none.
     */
    public interface onImportWorkoutsListener {
        void onImportWorkouts(boolean success, ArrayList<DiaryEntry> myList);
    }
}
