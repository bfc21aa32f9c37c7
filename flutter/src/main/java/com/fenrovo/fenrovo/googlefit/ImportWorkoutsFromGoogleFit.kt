/*
 * Reads one day of Google Fit history, with calories and activity summaries grouped by activity
 * type, and reports the resulting exercises through onImportWorkoutsListener. execute needs an
 * Activity as context. It builds the request on the UI thread and sends it with the last signed-in
 * account. DataReadResponseHandler then calls back into dumpDataSet for each bucket. A failed
 * build, send or read is reported as onImportWorkouts(false, null).
 */
package com.fenrovo.fenrovo.googlefit

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import com.fenrovo.fenrovo.model.Day
import com.fenrovo.fenrovo.model.DiaryEntry
import com.fenrovo.fenrovo.model.Exercise
import com.fenrovo.fenrovo.model.Time
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class ImportWorkoutsFromGoogleFit(internal val day: Day, internal val listener: onImportWorkoutsListener, private val context: Context, internal val dayInfo: String) {
    /**
     * Activity summaries set the name and the duration in whole minutes, and calorie aggregates
     * set a negated calorie value. Every data point resets the start time, so the last one wins.
     * The return value is always true.
     */
    fun dumpDataSet(dataSet: DataSet, exercise: Exercise): Boolean {
        Log.i(TAG, "Data returned for Data type: " + dataSet.dataType.name)
        for (dp in dataSet.dataPoints) {
            if (dataSet.dataType == DataType.AGGREGATE_ACTIVITY_SUMMARY) {
                for (field in dp.dataType.fields) {
                    if (field == Field.FIELD_ACTIVITY) {
                        val activity = dp.getValue(field).asActivity()
                        setExerciseName(exercise, activity)
                    }
                    if (field == Field.FIELD_DURATION) {
                        // Integer division runs before the conversion, so 150000 ms becomes 2.0
                        // and anything under 60000 ms becomes 0.0.
                        exercise.setAmount((dp.getValue(field).asInt() / 1000 / 60).toDouble())
                    }
                }
            }
            try {
                val cal = Calendar.getInstance()
                cal.timeInMillis = dp.getStartTime(TimeUnit.MILLISECONDS)
                // Hour and minute are joined without padding, so 9:05 gives "9:5".
                exercise.setTime(Time(cal[Calendar.HOUR_OF_DAY].toString() + ":" + cal[Calendar.MINUTE]))
            } catch (e: Exception) {
                Log.e("IMP_FIT", e.message!!)
            }
            if (dataSet.dataType == DataType.AGGREGATE_CALORIES_EXPENDED) {
                for (field in dp.dataType.fields) {
                    if (field == Field.FIELD_CALORIES) {
                        // 250.5 kcal is stored as -250.5.
                        exercise.setCalories(-dp.getValue(field).asFloat().toDouble())
                    }
                }
            }
        }
        return true
    }

    /**
     * Only "still" is compared ignoring case; the walking, unknown and vehicle checks are
     * case-sensitive. Example: "walking.fitness" becomes "walking fitness - total time (Google
     * Fit)". When no name is set, the handler's null-name check can drop the exercise.
     */
    private fun setExerciseName(exercise: Exercise, activity: String) {
        val locale = Locale.getDefault()
        var maybeExerciseName: String? = activity
        if (activity.lowercase(locale) == "still") maybeExerciseName = null
        if (maybeExerciseName != null) {
            if (maybeExerciseName.contains("walking")) maybeExerciseName = "$maybeExerciseName - total time"
            if (maybeExerciseName.contains("unknown") || maybeExerciseName.contains("vehicle")) maybeExerciseName = null
        }
        if (maybeExerciseName == null) return
        exercise.setName(String.format("%s (%s)", maybeExerciseName.replace(".", " ").replace("_", " "), "Google Fit"))
    }

    /**
     * Failures pass false and null, a response with no buckets passes true and null, and otherwise
     * true comes with the built list.
     */
    interface onImportWorkoutsListener {
        fun onImportWorkouts(success: Boolean, entries: ArrayList<DiaryEntry?>?)
    }

    /**
     * caller is used only by DataReadResponseHandler for its cancellation check.
     */
    fun execute(caller: AsyncTask<*, *, *>?) {
        (context as Activity).runOnUiThread(object : Runnable {
            override fun run() {
                val startTime = GoogleFitManager.getStartTimeLocal(day)
                val endTime = GoogleFitManager.GetEndTimeFromDay(day)

                // Build an aggregated read request for the day
                var readRequest: DataReadRequest;
                try {
                    // Activity segments are grouped into buckets by activity type with a
                    // one-second minimum, and each bucket carries both aggregates over the day's
                    // range.
                    readRequest = DataReadRequest.Builder()
                        .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                        .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
                        .bucketByActivityType(1, TimeUnit.SECONDS)
                        .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                        .build()
                } catch (e: Exception) {
                    Log.e(TAG, e.message!!)
                    listener.onImportWorkouts(false, null)
                    return
                }
                try {
                    // The account is forced non-null, so with no signed-in account the exception
                    // goes to the catch below and is reported as a failure.
                    val readDataResult = Fitness.getHistoryClient(context as Activity, GoogleSignIn.getLastSignedInAccount(context)!!).readData(readRequest)
                    val responseGoogleFit = DataReadResponseHandler(caller, this@ImportWorkoutsFromGoogleFit)
                    readDataResult
                        .addOnSuccessListener { dataReadResponse -> responseGoogleFit.processBuckets(dataReadResponse) }
                        .addOnFailureListener { e ->
                            Log.i(TAG, "Get records from Google Fit failed: " + e.message)
                            listener.onImportWorkouts(false, null)
                        }
                } catch (e: Exception) {
                    Log.d(TAG, "Connection to Google Fit failed: " + e.message)
                    listener.onImportWorkouts(false, null)
                }
            }
        })
    }

    companion object {
        const val TAG = "IMPORT WORKOUTS"
    }
}
