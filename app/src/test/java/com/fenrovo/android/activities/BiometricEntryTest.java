/*
 * Exercises AddBiometricActivity against the server, covering two paths: adding from the add menu
 * with metric and unit chosen in two spinners, and editing entries opened from the diary. Each
 * test logs the demo user in for today and builds the activity from the intent the app would send.
 * It then waits for the unit spinner's adapter, clicks Add, and checks the result intent or the
 * last Biometric entry in the user's store. The waitFor used here is the one imported from
 * ExerciseEntryTest.
 */
package com.fenrovo.android.activities;

import static com.fenrovo.android.activities.ExerciseEntryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.ServerTestBase;
import com.fenrovo.android.model.Biometric;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.Unit;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Biometrics: add (12) and edit (36) against the server stand-in; units per metric and sleep. */
@RunWith(RobolectricTestRunner.class)
public class BiometricEntryTest extends ServerTestBase {

    @Before
    public void logInDemo() throws Exception {
        logIn("demo@example.com", "demo1234");
        // The current day is set first, because the intents below read it through getCurDay.
        FenrovoApplication.setCurDay(Day.today());
    }

    /** The intent the add menu sends (AddItemDialogFragment), once the metrics are listed. */
    private static AddBiometricActivity startFromAddMenu() throws Exception {
        // The order extra comes from Utils.getCurrentOrderForGroup over the loaded diary, as the
        // add menu builds it.
        Intent intent = new Intent().putExtra("day", FenrovoApplication.getCurDay())
                .putExtra("order", Utils.getCurrentOrderForGroup(FenrovoApplication.getDiary()))
                .putExtra("FromWhere", 12);
        AddBiometricActivity activity = Robolectric.buildActivity(AddBiometricActivity.class, intent).setup().get();
        Spinner units = activity.findViewById(R.id.unitBox);
        // The spinners are filled only after the metrics load, so the activity is returned once
        // the unit spinner has an adapter.
        waitFor(() -> units.getAdapter() != null);
        return activity;
    }

    private static void select(AddBiometricActivity activity, int spinner, String name) {
        Spinner box = activity.findViewById(spinner);
        // Matches on each item's toString, so the name must be the spinner's display text exactly.
        // A missing name fails the test.
        for (int i = 0; i < box.getCount(); i++) {
            if (box.getItemAtPosition(i).toString().equals(name)) {
                // without Robolectric's extra synchronous call: the listener runs once, at layout
                box.setSelection(i, false);
                // Runs the posted selection listener so the amount and unit updates happen before
                // the caller reads them.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(name);
    }

    private static JSONObject lastBiometric() throws Exception {
        // Entries are scanned in map order and the last Biometric is kept; null means none was
        // saved.
        JSONObject found = null;
        for (JSONObject e : server.store().user("demo@example.com").entries.values()) {
            if (e.optString("type").equals("Biometric")) {
                found = e;
            }
        }
        return found;
    }

    private static String unit(AddBiometricActivity activity) {
        return ((Unit) ((Spinner) activity.findViewById(R.id.unitBox)).getSelectedItem()).getName();
    }

    @Test
    public void addAWeightInPoundsReloadsTheProfileAndKeepsTheUnit() throws Exception {
        // There is no weight pref before the add, so the later value can only come from the
        // profile reload.
        assertNull(FenrovoApplication.get().getCurrentUser().getPrefs().get("weight"));
        AddBiometricActivity activity = startFromAddMenu();
        // the first weight takes the user's unit
        assertEquals("kg", unit(activity));
        select(activity, R.id.unitBox, "lbs");
        ((EditText) activity.findViewById(R.id.amountBox)).setText("145");
        activity.findViewById(R.id.addButton).performClick();
        waitFor(activity::isFinishing);

        Biometric entry = shadowOf(activity).getResultIntent().getParcelableExtra("entry");
        assertEquals(145, entry.getAmount(), 0);
        JSONObject saved = lastBiometric();
        assertEquals(1, saved.getInt("metricId"));
        // Picking lbs saves unit id 2 with the amount as typed, not converted.
        assertEquals(2, saved.getInt("unitId"));
        assertEquals(145, saved.getDouble("amount"), 0);
        // the profile reload brings the new weight in kg
        assertEquals(65.77, Double.parseDouble(FenrovoApplication.get().getCurrentUser().getPrefs().get("weight")), 0.01);
        assertEquals(65.77, FenrovoQuery.getWeightInKg(), 0.01);

        // the last unit used for the metric comes back, other metrics keep theirs
        AddBiometricActivity again = startFromAddMenu();
        // The second launch preselects the unit last used for weight. Switching to height shows
        // cm, that metric's own unit.
        assertEquals("lbs", unit(again));
        select(again, R.id.metricBox, "Height");
        assertEquals("cm", unit(again));
    }

    @Test
    public void sleepSwitchesBetweenHoursAndMinutes() throws Exception {
        AddBiometricActivity activity = startFromAddMenu();
        select(activity, R.id.metricBox, "Sleep");
        select(activity, R.id.unitBox, "minutes");
        EditText amount = activity.findViewById(R.id.amountBox);
        amount.setText("450");
        // Switching units converts the typed value in place: 450 minutes over 60 is 7.5 hours, and
        // 7.5 times 60 gives 450.0, now printed as a double.
        select(activity, R.id.unitBox, "hours");
        assertEquals("7.5", amount.getText().toString());
        select(activity, R.id.unitBox, "minutes");
        assertEquals("450.0", amount.getText().toString());
        select(activity, R.id.unitBox, "hours");
        activity.findViewById(R.id.addButton).performClick();
        waitFor(activity::isFinishing);

        JSONObject saved = lastBiometric();
        // The entry is saved with the converted amount 7.5 under the metric and unit ids the
        // server records for the Sleep and hours selection.
        assertEquals(764, saved.getInt("metricId"));
        assertEquals(763, saved.getInt("unitId"));
        assertEquals(7.5, saved.getDouble("amount"), 0);
    }

    @Test
    public void editABiometricFromTheDiary() throws Exception {
        Biometric pressure = new Biometric();
        pressure.setDay(FenrovoApplication.getCurDay());
        pressure.setMetricId(4);
        pressure.setUnitId(6);
        pressure.setAmount(120);
        // The entry is created directly through FenrovoQuery, which gives it an id, then read back
        // from the loaded diary so the intent carries what the diary holds.
        FenrovoQuery.addBiometric(pressure);
        Biometric fromDiary = null;
        for (DiaryEntry e : FenrovoQuery.loadDiary(FenrovoApplication.getCurDay()).getDiaryEntries()) {
            if (e.getId() == pressure.getId()) {
                fromDiary = (Biometric) e;
            }
        }

        // the intent the diary sends on a tap
        Intent intent = new Intent().putExtra("day", FenrovoApplication.getCurDay()).putExtra("order", fromDiary.getOrder())
                .putExtra("FromWhere", 36).putExtra("biometric", fromDiary);
        AddBiometricActivity activity = Robolectric.buildActivity(AddBiometricActivity.class, intent).setup().get();
        waitFor(() -> ((Spinner) activity.findViewById(R.id.unitBox)).getAdapter() != null);

        // In edit mode the metric is shown as a fixed label and its spinner is hidden. The amount
        // field shows the stored 120 with no decimal part.
        assertEquals("Blood Pressure (Systolic)", ((TextView) activity.findViewById(R.id.tv_choose_measurement)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.metricBox).getVisibility());
        EditText amount = activity.findViewById(R.id.amountBox);
        assertEquals("120", amount.getText().toString());
        amount.setText("118");
        activity.findViewById(R.id.addButton).performClick();
        waitFor(activity::isFinishing);

        JSONObject saved = lastBiometric();
        // The saved record carries the original entry's id together with the edited amount.
        assertEquals(pressure.getId(), saved.getLong("biometricId"));
        assertEquals(118, saved.getDouble("amount"), 0);
    }

    @Test
    public void editingASleepEntryKeepsItsAmount() throws Exception {
        Biometric sleep = new Biometric();
        sleep.setDay(FenrovoApplication.getCurDay());
        sleep.setMetricId(764);
        sleep.setUnitId(763);
        sleep.setAmount(7.5);
        FenrovoQuery.addBiometric(sleep);

        // This intent carries the object just added, not one reloaded from the diary.
        Intent intent = new Intent().putExtra("day", FenrovoApplication.getCurDay()).putExtra("order", sleep.getOrder())
                .putExtra("FromWhere", 36).putExtra("biometric", sleep);
        AddBiometricActivity activity = Robolectric.buildActivity(AddBiometricActivity.class, intent).setup().get();
        waitFor(() -> ((Spinner) activity.findViewById(R.id.unitBox)).getAdapter() != null);
        // An extra idle lets any posted spinner callbacks run before Add. The saved amount then
        // shows whether loading the hours unit altered the 7.5.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.addButton).performClick();
        waitFor(activity::isFinishing);

        assertEquals(7.5, lastBiometric().getDouble("amount"), 0);
    }
}
