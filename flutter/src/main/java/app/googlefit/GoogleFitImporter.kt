/*
 * Imports one day's workouts from Google Fit as ExerciseRecord objects and hands them to an
 * ImportCallback. runImport switches to the Activity's UI thread. importWorkouts then sends a read
 * request, limited by DayBounds to the day, using the last signed-in Google account.
 * onSuccessListener turns each returned entry into a record through readDataSet and
 * setExerciseName, and skips entries whose id already appears in dayInfo.
 */
package app.googlefit

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import app.health.ExerciseRecord
import app.health.SimpleDate
import app.health.TimeOfDay
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class GoogleFitImporter
constructor(
  internal val day: SimpleDate, protected val listener: GoogleFitImporter.ImportCallback,
  protected val context: Context, protected val dayInfo: String
) {

  interface ImportCallback {
    fun onImportResult(
      success: Boolean, workouts: java.util.ArrayList<ExerciseRecord>?
    )
  }

  // The cast throws ClassCastException unless context is an Activity; task is passed along only so
  // that late results can be dropped.
  fun runImport(task: AsyncTask<*, *, *>?) {
    (context as Activity).runOnUiThread {
      importWorkouts(task)
    }
  }

  private fun importWorkouts(task: AsyncTask<*, *, *>?) {
    val startTime = DayBounds.dayStartMillis(day)
    val endTime = DayBounds.dayEndMillis(day)

    val readRequest: fh.a_2
    try {
      readRequest = fh.a_2.a_3()
        .a(DataType.j, DataType.H)
        .a(DataType.h, DataType.D)
        .b(1, TimeUnit.SECONDS)
        .d(startTime, endTime, TimeUnit.MILLISECONDS)
        .c()
    } catch (e: Exception) {
      Log.e("IMPORT WORKOUTS", e.message!!)
      listener.onImportResult(false, null)
      return
    }

    // A thrown exception, such as the !! failing when no account is signed in, and an asynchronous
    // failure both reach the listener with success false and a null list.
    try {
      val response = dh.c_2.a(
        (context as Activity),
        GoogleSignIn.getLastSignedInAccount(context)!!
      )
        .v(readRequest)
      response.f { onSuccessListener(task, it) }
        .d {
          Log.i("IMPORT WORKOUTS", "Get records from Google Fit failed: " + it.message)
          listener.onImportResult(false, null)
        }
    } catch (e: Exception) {
      Log.d("IMPORT WORKOUTS", "Connection to Google Fit failed: " + e.message)
      listener.onImportResult(false, null)
      return
    }
  }

  private fun onSuccessListener(task: AsyncTask<*, *, *>?, dataReadResult: gh.c_2) {
    // results that arrive after the task was cancelled are ignored
    if (task?.isCancelled == true) {
      return
    }

    if (dataReadResult.c().size > 0) {
      val res = ArrayList<ExerciseRecord>()

      for (b in dataReadResult.c()) {
        val e = ExerciseRecord()

        e.source = "Google Fit"
        e.date = day
        // Built from three entry values plus the record's activityId; dayInfo is searched for it
        // with contains so that workouts already imported are skipped.
        val externalId = "" + (b.S0(TimeUnit.MILLISECONDS) + b.Q0(TimeUnit.MILLISECONDS) + b.O0() + e.activityId)
        for (ds in b.P0()) {
          readDataSet(ds, e)
        }

        // Entries with no activity field, or whose activity setExerciseName rejected, stay unnamed
        // and are dropped here.
        if (e.name == null || dayInfo.contains(externalId)) {
          Log.i("IMPORT WORKOUTS", "Omitting no name exercise")
          continue
        }
        e.meta = JSONObject().putOpt("externalId", externalId).toString()
        e.externalId = externalId
        res.add(e)
      }
      Log.i("IMPORT WORKOUTS", "Importing " + res.size + " workouts")
      Log.d("IMPORT WORKOUTS", res.toString())
      listener.onImportResult(true, res)
      return
    }
    // An empty result still counts as success, but it is delivered as a null list rather than an
    // empty one.
    listener.onImportResult(true, null)
  }

  // Every data point overwrites the time, so the last point wins; name and minutes come only from
  // DataType.D points and calories only from DataType.H points.
  internal fun readDataSet(dataSet: DataSet, exercise: ExerciseRecord): Boolean {

    Log.i("IMPORT WORKOUTS", "Data returned for Data type: " + dataSet.dataType.getName())
    for (dp in dataSet.Q0()) {

      val dataType = dataSet.dataType
      if (dataType == DataType.D) {
        for (field in dp.P0().P0()) {
          if (field == eh.c_2.d) {
            val s = dp.T0(field).asActivity()
            setExerciseName(exercise, s)
          }
          if (field == eh.c_2.i) {
            val duration = dp.T0(field).Q0()
            // Divides by 1000 and then by 60, so 5,400,000 gives 90.
            exercise.minutes = (duration / 1000) / 60 //min time
          }
        }
      }

      try {
        val cal = Calendar.getInstance()
        cal.timeInMillis = dp.R0(TimeUnit.MILLISECONDS)
        // Minutes are not zero-padded, so 9:05 becomes "9:5".
        exercise.time = TimeOfDay(cal[Calendar.HOUR_OF_DAY].toString() + ":" + cal[Calendar.MINUTE])
      } catch (e: Exception) {
        Log.e("IMP_FIT", e.message!!)
      }

      if (dataType == DataType.H) {
        for (field in dp.P0().P0()) {
          if (field == eh.c_2.v) {
            exercise.calories = -dp.T0(field).P0().toDouble()
          }
        }
      }
    }
    return true
  }

  // Rejects "still" in any case, and names containing "unknown" or "vehicle", leaving the name
  // unset; "walking.treadmill" becomes "walking treadmill - total time (Google Fit)".
  private fun setExerciseName(exercise: ExerciseRecord, s: String) {
    var s: String? = s

    if (s!!.toLowerCase(Locale.getDefault()) == "still") {
      s = null
    }
    if (s != null) {
      if (s.contains("walking")) {
        s += " - total time"
      }
      if (s.contains("unknown") || s.contains("vehicle")) {
        s = null
      }
    }
    if (s != null) {
      s = s.replace(".", " ").replace("_", " ")
      s = String.format("%s (%s)", s, "Google Fit")
      exercise.name = s
    }
  }

companion object
}
