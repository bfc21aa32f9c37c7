/*
 * Drives ActivitiesActivity through Robolectric for a logged-in user, against the server the base
 * class provides. The tests cover searching for and adding an exercise, editing a custom one,
 * rejecting bad minutes, recovering from a failed search and hiding the banner for gold users.
 * Each test starts the screen from an intent shaped like the one the add menu or diary sends,
 * types into its fields and clicks add. It then reads both the result intent and what the server's
 * store saved. Screen work is posted to the main looper, so waitFor keeps idling it until a
 * condition holds. The current day must be set first because the start intents read it.
 */
package com.fenrovo.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.ServerTestBase;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.ExActivity;
import com.fenrovo.android.model.Exercise;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Exercise: search and add (11), edit a custom exercise (35), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseEntryTest extends ServerTestBase {

    /**
     * Checks done, then idles the main looper and sleeps 20 ms, repeating until it holds; past 10
     * seconds it fails the test with an AssertionError. The check comes before the first idle, so
     * a condition that is already true returns at once. It is static so NoteEntryTest can import
     * it.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * startFromAddMenu and the edit test read FenrovoApplication.getCurDay, so it is set before
     * every test.
     */
    @Before
    public void today() {
        // as MainActivity does
        FenrovoApplication.setCurDay(Day.today());
    }

    /** The intent the add menu sends (AddItemDialogFragment). */
    private static ActivitiesActivity startFromAddMenu() {
        // Carries the current day, the order that Utils.getCurrentOrderForGroup derives from the
        // loaded diary, and FromWhere 11, the add-exercise code.
        Intent intent = new Intent().putExtra("day", FenrovoApplication.getCurDay())
                .putExtra("order", Utils.getCurrentOrderForGroup(FenrovoApplication.getDiary()))
                .putExtra("FromWhere", 11);
        // Names the component explicitly, as an intent sent from the app would.
        intent.setClassName("com.fenrovo.android", ActivitiesActivity.class.getName());
        return Robolectric.buildActivity(ActivitiesActivity.class, intent).setup().get();
    }

    /**
     * Walks every stored entry of the user and keeps the last one of type "Exercise" that the
     * iteration reaches. With several exercises, the result follows the map's iteration order;
     * with none, it is null.
     */
    private static JSONObject lastExercise() throws Exception {
        JSONObject found = null;
        for (JSONObject e : server.store().user("demo@example.com").entries.values()) {
            if (e.optString("type").equals("Exercise")) {
                found = e;
            }
        }
        return found;
    }

    @Test
    public void searchAnActivityAndAddMinutesOfIt() throws Exception {
        logIn("demo@example.com", "demo1234");
        ActivitiesActivity activity = startFromAddMenu();
        ListView list = activity.findViewById(R.id.resultList);

        // a trailing space still shows the hits
        ((EditText) activity.findViewById(R.id.searchBox)).setText("running ");
        // Results arrive in the background, so the wait lasts until the adapter exists and holds
        // exactly the two hits.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The order of the two hits is not fixed, so the row whose name contains "10 km/h" is
        // chosen. If row 0 names the other speed, row 1 is clicked.
        int row = ((ExActivity) list.getItemAtPosition(0)).getName().contains("10 km/h") ? 0 : 1;
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();

        // 68 kg is the user's current weight on the server, shown in kilograms for this user.
        assertEquals("Running, 10 km/h", ((TextView) activity.findViewById(R.id.activityNameLabel)).getText().toString());
        assertEquals("Based on your current weight of 68 kg", ((TextView) activity.findViewById(R.id.weightLabel)).getText().toString());
        ((EditText) activity.findViewById(R.id.minutesBox)).setText("30");
        // 9.8 MET x 68 kg x 30 min x 3.5 / 200
        assertEquals("burns 350 calories", ((TextView) activity.findViewById(R.id.caloriesLabel)).getText().toString());
        // Adding saves through the server and then finishes the screen, so waiting on isFinishing
        // ensures the store is read only after the save.
        activity.findViewById(R.id.addButton).performClick();
        waitFor(activity::isFinishing);

        // The result intent carries the saved Exercise as a Parcelable under "entry".
        Exercise entry = shadowOf(activity).getResultIntent().getParcelableExtra("entry");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // 9.8 × 68 × 30 × 3.5 / 200 = 69972 / 200 = 349.86. The entry keeps this unrounded and
        // negative, as calories burned, while the label rounded it to 350.
        assertEquals(-349.86, entry.getCalories(), 0.01);
        JSONObject saved = lastExercise();
        assertEquals(3, saved.getInt("activityId"));
        assertEquals(30, saved.getDouble("minutes"), 0);
        assertEquals(-349.86, saved.getDouble("calories"), 0.01);
        // the weight is kept in pounds
        assertEquals(149.91, saved.getDouble("weight"), 0.01);
    }

    @Test
    public void editACustomExerciseKeepsItsOwnCalories() throws Exception {
        logIn("demo@example.com", "demo1234");
        // A custom exercise has a name and calories of its own and no catalogue activity.
        // addExercise gives it the id and order the edit intent and the later check use.
        Exercise custom = new Exercise();
        custom.setDay(FenrovoApplication.getCurDay());
        custom.setName("Gardening");
        custom.setAmount(60);
        custom.setCalories(-250);
        FenrovoQuery.addExercise(custom);

        // as the diary does on a tap: the activity comes from get_activity
        ExActivity act = FenrovoQuery.getActivity(0);
        // FromWhere 35 with both the exercise and its activity, as the diary sends for an edit.
        Intent intent = new Intent().putExtra("day", FenrovoApplication.getCurDay()).putExtra("order", custom.getOrder())
                .putExtra("exercise", custom).putExtra("activity", act).putExtra("FromWhere", 35);
        ActivitiesActivity activity = Robolectric.buildActivity(ActivitiesActivity.class, intent).setup().get();

        assertEquals("Gardening", ((TextView) activity.findViewById(R.id.activityNameLabel)).getText().toString());
        // For a custom exercise the calories are typed, not computed: the custom burn row shows
        // and the computed label is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lrtCustomCalorieBurn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.caloriesLabel).getVisibility());
        EditText calories = activity.findViewById(R.id.caloriesBox);
        // The stored -250 appears in the hint as a positive figure with two decimals.
        assertEquals("250.00", calories.getHint().toString());
        // The typed 300 wins over any computation from the 45 minutes. The save must keep
        // activityId 0 and the same exerciseId, so the existing exercise is updated with -300
        // instead of a new one being added.
        calories.setText("300");
        ((EditText) activity.findViewById(R.id.minutesBox)).setText("45");
        activity.findViewById(R.id.addButton).performClick();
        waitFor(activity::isFinishing);

        JSONObject saved = lastExercise();
        assertEquals(custom.getId(), saved.getLong("exerciseId"));
        assertEquals(0, saved.getInt("activityId"));
        assertEquals(45, saved.getDouble("minutes"), 0);
        assertEquals(-300, saved.getDouble("calories"), 0);
    }

    @Test
    public void minutesInPoundsUnitsAndBadInput() throws Exception {
        // This user's weight is in pounds, so the label uses lbs.
        logIn("friend@example.com", "friend1234");
        ActivitiesActivity activity = startFromAddMenu();
        ListView list = activity.findViewById(R.id.resultList);
        ((EditText) activity.findViewById(R.id.searchBox)).setText("yoga");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();

        assertEquals("Based on your current weight of 181 lbs", ((TextView) activity.findViewById(R.id.weightLabel)).getText().toString());
        ((EditText) activity.findViewById(R.id.minutesBox)).setText("half an hour");
        assertEquals("burns 0 calories", ((TextView) activity.findViewById(R.id.caloriesLabel)).getText().toString());
        activity.findViewById(R.id.addButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please enter a valid number of minutes", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedSearchReportsAndLaterHitsEndTheSpinner() throws Exception {
        logIn("demo@example.com", "demo1234");
        ActivitiesActivity activity = startFromAddMenu();
        ListView list = activity.findViewById(R.id.resultList);
        EditText search = activity.findViewById(R.id.searchBox);
        View spinner = activity.findViewById(R.id.progressIndicator);
        // The client takes its server address from this property; it is saved to be restored.
        String address = System.getProperty("fenrovo.server");
        try {
            // Port 1 on the loopback address cannot be reached, so the search fails.
            System.setProperty("fenrovo.server", "http://127.0.0.1:1/");
            search.setText("yoga");
            // The spinner shows as soon as the text changes, before the request ends.
            assertEquals(View.VISIBLE, spinner.getVisibility());
            waitFor(() -> spinner.getVisibility() == View.GONE);
        } finally {
            // Restored in finally so a failing assertion cannot leave later requests pointed at
            // the unreachable address.
            System.setProperty("fenrovo.server", address);
        }
        // The failure is reported in a dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // A search after the failure shows the spinner again; once its two hits arrive the spinner
        // must be hidden.
        search.setText("cycling");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void bannerOnlyWhileAdsAreShown() throws Exception {
        logIn("demo@example.com", "demo1234");
        // The user starts without gold, so ads are on and the banner shows.
        assertTrue(FenrovoQuery.showAds());
        assertEquals(View.VISIBLE, startFromAddMenu().findViewById(R.id.ad_activity_search).getVisibility());

        // The gold pref counts only after a new login, so the second screen is started after
        // logging in again.
        server.store().user("demo@example.com").prefs.put("gold", "true");
        logIn("demo@example.com", "demo1234");
        assertEquals(View.GONE, startFromAddMenu().findViewById(R.id.ad_activity_search).getVisibility());
        // server is static, so the pref is set back to false for whatever reads this user's prefs
        // next.
        server.store().user("demo@example.com").prefs.put("gold", "false");
    }
}
