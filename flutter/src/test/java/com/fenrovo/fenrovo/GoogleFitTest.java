/*
 * Checks the host's Google Fit importWorkouts call as the Dart app makes it. run signs in and
 * stores one 30-minute run as an activity segment and a calories-expended data set, importWorkouts
 * asks the host for that day's workouts, and the JSON array it answers is read as exercises. The
 * second test feeds the first answer back as dayInfo to show that a workout the day already holds
 * is not returned again.
 */
package com.fenrovo.fenrovo;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;
import android.content.Intent;

import com.fenrovo.fenrovo.model.Day;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitTest {
    /**
     * Builds a raw data set of the given type with a single data point spanning start to end in
     * milliseconds; callers fill in the point's value afterwards.
     */
    private static DataSet dataSet(DataType type, long start, long end) {
        DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_RAW).build());
        DataPoint point = dataSet.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
        dataSet.add(point);
        return dataSet;
    }

    private static JSONArray importWorkouts(DartSide dart, long start, String dayInfo) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("day", new Day(start).toString());
        args.put("dayInfo", dayInfo);
        // dayInfo may be null for a day that holds nothing yet; call fails the test with an
        // AssertionError unless the channel answers success.
        return new JSONArray((String) dart.call(MainActivity.GOOGLE_FIT_CHANNEL, "importWorkouts", args));
    }

    /** Signs in and stores a 30-minute run burning 250 kcal at 10:00 on the day; its start. */
    private static long run(DartSide dart, int day) {
        Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        Calendar calendar = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so start is exactly 10:00 local time on the given
        // June day.
        calendar.clear();
        calendar.set(2024, Calendar.JUNE, day, 10, 0);
        long start = calendar.getTimeInMillis();
        long end = start + 30 * 60000L;
        DataSet running = dataSet(DataType.TYPE_ACTIVITY_SEGMENT, start, end);
        running.getDataPoints().get(0).getValue(Field.FIELD_ACTIVITY).setActivity("running");
        DataSet burned = dataSet(DataType.TYPE_CALORIES_EXPENDED, start, end);
        burned.getDataPoints().get(0).setFloatValues(250f);
        // Both inserts take their account from getLastSignedInAccount, so the sign-in at the top
        // of run has to happen first.
        Fitness.getHistoryClient(dart.activity, GoogleSignIn.getLastSignedInAccount(dart.activity)).insertData(running);
        Fitness.getHistoryClient(dart.activity, GoogleSignIn.getLastSignedInAccount(dart.activity)).insertData(burned);
        return start;
    }

    @Test
    public void importWorkoutsGivesTheDaysWorkoutsAsExercises() throws Exception {
        DartSide dart = new DartSide();
        long start = run(dart, 1);

        JSONArray workouts = importWorkouts(dart, start, null);

        assertEquals(1, workouts.length());
        JSONObject workout = workouts.getJSONObject(0);
        // The 30-minute segment comes back as 30.0 minutes and the 250 kcal burned as -250.0
        // calories, under the activity's name with a Google Fit suffix.
        assertEquals("running (Google Fit) 30.0 -250.0", workout.getString("name") + " " + workout.getDouble("minutes")
                + " " + workout.getDouble("calories"));
    }

    @Test
    public void workoutsTheDayAlreadyHoldsAreLeftOut() throws Exception {
        DartSide dart = new DartSide();
        // Each test stores its run on its own June day.
        long start = run(dart, 2);
        String dayInfo = importWorkouts(dart, start, null).toString();

        assertEquals(0, importWorkouts(dart, start, dayInfo).length());
    }
}
