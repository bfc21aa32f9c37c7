/*
 * Turns a Google Fit read response into diary exercises for one day and passes them to the
 * importer's listener. Each bucket becomes one Exercise, filled through the importer's
 * dumpDataSet, and it is kept only if it has a name and its id is not already in dayInfo.
 */
package com.fenrovo.fenrovo.googlefit

import android.os.AsyncTask
import android.util.Log
import com.fenrovo.fenrovo.model.DiaryEntry
import com.fenrovo.fenrovo.model.Exercise
import com.google.android.gms.fitness.result.DataReadResponse
import org.json.JSONObject
import java.util.concurrent.TimeUnit

internal class DataReadResponseHandler(private val task: AsyncTask<*, *, *>?, private val fit: ImportWorkoutsFromGoogleFit) {
    fun processBuckets(dataReadResult: DataReadResponse) {
        // A cancelled task returns here without calling the listener.
        if (task != null && task.isCancelled) return
        if (dataReadResult.buckets.size > 0) {
            val entries = ArrayList<DiaryEntry?>()
            for (bucket in dataReadResult.buckets) {
                val exercise = Exercise()
                exercise.setSource("Google Fit")
                exercise.setDay(fit.day)
                // The id is the parenthesised expression over start time, end time, bucket type
                // and activityId, turned into a string. activityId is read before the data sets
                // below fill the exercise.
                val externalId = "" + (bucket.getStartTime(TimeUnit.MILLISECONDS) + bucket.getEndTime(TimeUnit.MILLISECONDS) + bucket.bucketType + exercise.activityId)
                for (dataSet in bucket.dataSets) {
                    fit.dumpDataSet(dataSet, exercise)
                }
                // dayInfo is a plain string, so this is a substring match. Any id already present
                // in it counts as imported and is skipped.
                if (exercise.getName() != null && !fit.dayInfo.contains(externalId)) {
                    exercise.setMeta(JSONObject().putOpt("externalId", externalId).toString())
                    exercise.setExternalId(externalId)
                    entries.add(exercise)
                } else {
                    Log.i(ImportWorkoutsFromGoogleFit.Companion.TAG, "Omitting no name exercise")
                }
            }
            Log.i(ImportWorkoutsFromGoogleFit.Companion.TAG, "Importing " + entries.size + " workouts")
            Log.d(ImportWorkoutsFromGoogleFit.Companion.TAG, entries.toString())
            // Success is reported even when every bucket was skipped, which gives an empty list.
            // With no buckets the listener gets null instead.
            fit.listener.onImportWorkouts(true, entries)
        } else {
            fit.listener.onImportWorkouts(true, null)
        }
    }
}
