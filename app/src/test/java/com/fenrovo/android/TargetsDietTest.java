/*
 * Checks the nutrient target screen, the targets list in the profile tab and the diet settings,
 * reading what each save left in the in-process server's store through serverTarget and pref. The
 * server is started once per class, so the demo user's targets and prefs carry from one test to
 * the next; the tests that turn a diet profile on set macroIndex back to "0" at their end.
 * targetRow, field, toggle and category reach controls by their child positions, so they depend on
 * the layout order the screens build. Sign-in, opening, waiting and result delivery come from
 * TrendsReportTest.
 */
package com.fenrovo.android;

import static com.fenrovo.android.TrendsReportTest.deliver;
import static com.fenrovo.android.TrendsReportTest.open;
import static com.fenrovo.android.TrendsReportTest.signIn;
import static com.fenrovo.android.TrendsReportTest.text;
import static com.fenrovo.android.TrendsReportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovo.android.activities.EditTargetActivity;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.SummaryActivity;
import com.fenrovo.android.fragments.DietSettingsFragment;
import com.fenrovo.android.fragments.ProfileFragment;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.FoodContributor;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.server.Store;
import com.rey.material.widget.Switch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A nutrient target's screen, the targets list and the diet settings. */
@RunWith(RobolectricTestRunner.class)
public class TargetsDietTest extends ServerTestBase {

    /**
     * The intent carries the display name and unit, the locally cached Target for the nutrient id
     * and an empty contributors array.
     */
    static Intent editTarget(Activity from, int nutrientId, String name, String unit) {
        return new Intent(from, EditTargetActivity.class).putExtra("name", name).putExtra("unit", unit)
                .putExtra("target", Target.getTarget(nutrientId)).putExtra("contributors", new FoodContributor[0]);
    }

    /**
     * The demo user's target as the server holds it, keyed by nutrient id, so a test can see
     * whether a save reached the server.
     */
    static JSONObject serverTarget(int id) {
        return server.store().user("demo@example.com").targets.get(id);
    }

    /**
     * The click's work is posted to the main looper, so it is idled before the caller looks at the
     * result.
     */
    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTargetIsEditedSavedAndSuggestedAgain() throws Exception {
        signIn("demo@example.com", "demo1234");
        Activity main = open(new Intent(FenrovoApplication.get(), SummaryActivity.class).putExtra("servings", new Serving[0])).get();
        // Nutrient 301 is opened under the name Calcium; its suggested min shows as 1000.0 and the
        // max stays disabled until custom is checked.
        Activity edit = open(editTarget(main, 301, "Calcium", "mg")).get();
        waitFor(() -> edit.findViewById(R.id.tv_save_button).getVisibility() == View.VISIBLE);
        assertEquals("1000.0", text(edit, R.id.edtMin));
        assertFalse(edit.findViewById(R.id.edtMax).isEnabled());

        // custom, a new max only: leaving asks to save
        edit.findViewById(R.id.customCheck).performClick();
        ((EditText) edit.findViewById(R.id.edtMax)).setText("2000");
        // Leaving with an unsaved max brings up a dialog; its positive button saves, and the
        // screen then finishes with RESULT_OK while both the server and the local Target hold
        // 2000.
        edit.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(2000, serverTarget(301).getDouble("max"), 0);
        assertTrue(serverTarget(301).getBoolean("custom"));
        assertEquals(2000, Target.getTarget(301).getMax(), 0);

        // back to the suggested target
        Activity again = open(editTarget(main, 301, "Calcium", "mg")).get();
        waitFor(() -> again.findViewById(R.id.tv_save_button).getVisibility() == View.VISIBLE);
        assertTrue(((CheckBox) again.findViewById(R.id.customCheck)).isChecked());
        // Unchecking custom puts the suggested max back, 2500.0, which may arrive later and so is
        // polled before saving.
        again.findViewById(R.id.customCheck).performClick();
        waitFor(() -> text(again, R.id.edtMax).equals("2500.0"));
        again.findViewById(R.id.tv_save_button).performClick();
        waitFor(again::isFinishing);
        assertFalse(serverTarget(301).getBoolean("custom"));
    }

    @Test
    public void macroTargetsAreLockedWhileADietProfileIsOnAndLeadToTheDietSettings() throws Exception {
        signIn("demo@example.com", "demo1234");
        // macroIndex "2" turns a diet profile on, which the summary shows below as Zone Diet; this
        // locks the macro targets.
        FenrovoQuery.setPref("macroIndex", "2");
        ActivityController<? extends Activity> summaryController = open(new Intent(FenrovoApplication.get(), SummaryActivity.class)
                .putExtra("summary", FenrovoQuery.getSummary(Day.today())).putExtra("servings", new Serving[0]).putExtra("day", Day.today()));
        Activity summary = summaryController.get();
        waitFor(() -> summary.findViewById(R.id.vwProteinTarget) != null);
        summary.findViewById(R.id.vwProteinTarget).performClick();
        // The click on the protein target starts the edit screen; the test opens that recorded
        // intent itself.
        Intent request = shadowOf(summary).getNextStartedActivity();
        Activity edit = open(request).get();
        waitFor(() -> edit.findViewById(R.id.rl_goback).getVisibility() == View.VISIBLE);
        // While locked, the save button is invisible, the min is disabled and a warning is shown.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.tv_save_button).getVisibility());
        assertFalse(edit.findViewById(R.id.edtMin).isEnabled());
        TextView warning = edit.findViewById(R.id.tv_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        ((Spanned) warning.getText()).getSpans(0, warning.length(), ClickableSpan.class)[0].onClick(warning);
        // The warning's clickable span ends the screen with RESULT_EDIT_MACRO_SETTINGS instead of
        // saving.
        assertEquals(EditTargetActivity.RESULT_EDIT_MACRO_SETTINGS, shadowOf(edit).getResultCode());
        // After the edit screen's result is handed back to the summary for this request, the wait
        // below checks that the summary opened its settings with the diet profile row.
        deliver(summaryController, request, edit);
        // the summary's settings, then the diet settings in their place
        waitFor(() -> summary.findViewById(R.id.lrtDietProfile) != null && summary.findViewById(R.id.lrtDietProfile).isShown());
        assertEquals("Zone Diet", text(summary, R.id.tvDietProfile));
        FenrovoQuery.setPref("macroIndex", "0");
    }

    /**
     * MainActivity opens on a tab fragment first; only then is the profile menu clicked and the
     * ProfileFragment waited for.
     */
    static ActivityController<MainActivity> profileTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) != null);
        main.findViewById(R.id.menu_profile).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof ProfileFragment);
        // the profile's reload of the prefs is done: a later one would put back prefs that a screen has since changed
        waitFor(() -> !text(main, R.id.tv_email).isEmpty());
        return controller;
    }

    /** The row under a nutrient's label in the targets list: its field and its switch. */
    static ViewGroup targetRow(MainActivity main, String label, boolean min) {
        // The list holds a label TextView followed by its min row and then its max row: a label at
        // child 4 gives the min row at 5 and the max row at 6. An unknown label fails with the
        // label as message.
        ViewGroup list = main.findViewById(R.id.layout_nutrient_target_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView && ((TextView) list.getChildAt(i)).getText().toString().equals(label)) {
                return (ViewGroup) list.getChildAt(i + (min ? 1 : 2));
            }
        }
        throw new AssertionError(label);
    }

    static TextView field(ViewGroup row) {
        // The row's first group holds the value field as its second child.
        return (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1);
    }

    static Switch toggle(ViewGroup row) {
        // The row's second group holds the switch as its second child.
        return (Switch) ((ViewGroup) row.getChildAt(1)).getChildAt(1);
    }

    static void category(MainActivity main, NutrientInfo.Category category) {
        ViewGroup categories = main.findViewById(R.id.layout_nutrient_target_category_container);
        // Category buttons sit at even child positions, so ordinal 3 clicks child 6.
        categories.getChildAt(2 * category.ordinal()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTargetsListShowsAndSavesEachNutrientsTarget() throws Exception {
        signIn("demo@example.com", "demo1234");
        MainActivity main = profileTab().get();
        main.findViewById(R.id.profile_nutrient_targets).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        category(main, NutrientInfo.Category.Minerals);
        assertEquals("Minerals", text(main, R.id.nutrientCategoryHeader));
        ViewGroup min = targetRow(main, "Iron (mg)", true), max = targetRow(main, "Iron (mg)", false);
        // Iron's suggested min shows with two decimals, and its max is disabled while not custom.
        assertEquals("18.00", field(min).getText().toString());
        assertFalse(field(max).isEnabled());

        // The min row's switch is the target's visibility, saved as "vis" on the server.
        toggle(min).setChecked(false);
        waitFor(() -> !serverTarget(303).optBoolean("vis"));
        // custom: the fields open, and leaving one saves both
        toggle(max).setChecked(true);
        assertTrue(field(max).isEnabled());
        field(max).setText("40");
        // Calling the focus listener with false acts as leaving the field, which saves both min
        // and max.
        field(max).getOnFocusChangeListener().onFocusChange(field(max), false);
        waitFor(() -> serverTarget(303).optDouble("max") == 40 && serverTarget(303).optBoolean("custom"));
        assertEquals(40, Target.getTarget(303).getMax(), 0);
        // not custom: the suggested target comes back and is saved
        toggle(max).setChecked(false);
        // Turning custom off brings back the suggested max, 45, and saves it with custom false.
        waitFor(() -> serverTarget(303).optDouble("max") == 45 && !serverTarget(303).optBoolean("custom"));
        // the save's answer is in once the cache holds it; stopping the server before that would fail this save too
        waitFor(() -> Target.getTarget(303).getMax() == 45);
        assertEquals("45.00", field(max).getText().toString());

        // a save the server never gets is reported once (the app still points at the stopped server's port)
        int dialogs = ShadowDialog.getShownDialogs().size();
        // With the server stopped, turning visibility on makes a save that fails and shows a
        // dialog.
        server.stop();
        try {
            toggle(min).setChecked(true);
            waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs);
            // After the first dialog, 300 ms and one more idle give a second dialog time to
            // appear, so exactly one more than before is checked.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        } finally {
            // startServer makes a new server on a free port and sets fenrovo.server to its url;
            // signing in again gives the demo user a session for the rest of the test.
            startServer();
            signIn("demo@example.com", "demo1234");
        }

        // with a diet profile on, the macros are dynamic and lead to the diet settings
        FenrovoQuery.setPref("macroIndex", "2");
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        category(main, NutrientInfo.Category.General);
        TextView energy = field(targetRow(main, "Energy (kcal)", true));
        // With a diet profile on, Energy's min field reads Dynamic instead of a number.
        assertEquals("Dynamic", energy.getText().toString());
        // the dynamic row's Visible switch still saves
        Switch shown = toggle(targetRow(main, "Energy (kcal)", true));
        // Flipping whatever state the switch had keeps the test independent of earlier tests; the
        // wait needs both the server and the local Target to show the flip.
        boolean wasShown = shown.isChecked();
        shown.setChecked(!wasShown);
        waitFor(() -> serverTarget(208).optBoolean("vis") != wasShown && Target.getTarget(208).isVisible() != wasShown);
        // Clicking the dynamic field replaces the tab content with DietSettingsFragment showing
        // the active profile.
        energy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof DietSettingsFragment);
        assertEquals("Zone Diet", text(main, R.id.tvDietProfile));
        FenrovoQuery.setPref("macroIndex", "0");
    }

    static void chooseInDialog(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item click is sent with no view and the position as id, which is enough for the
        // dialog's list listener.
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String pref(String key) {
        // Prefs are read as the raw strings in the server's store for the demo user.
        return server.store().user("demo@example.com").prefs.get(key);
    }

    @Test
    public void dietSettingsKeepTheCustomSplitAndSetKetoAndNetCarbs() throws Exception {
        Store.User demo = server.store().user("demo@example.com");
        // The prefs are written straight into the server's store before signing in: profile index
        // 6 with a 30/40/30 split, which the screen shows as Custom with carbs 40.
        demo.prefs.put("macroIndex", "6");
        demo.prefs.put("macroProtein", "30");
        demo.prefs.put("macroCarbs", "40");
        demo.prefs.put("macroLipids", "30");
        signIn("demo@example.com", "demo1234");
        ActivityController<MainActivity> controller = profileTab();
        MainActivity main = controller.get();
        main.findViewById(R.id.profile_edit_macro_targets).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Custom", text(main, R.id.tvDietProfile));
        assertEquals("40", text(main, R.id.edtDynamicCarbs));

        // a preset shows its split; back on custom, the user's own split is still there
        main.findViewById(R.id.lrtDietProfile).performClick();
        // Preset 2 is saved as macroIndex "2"; its carbs show as 4 and cannot be edited.
        chooseInDialog(2);
        waitFor(() -> "2".equals(pref("macroIndex")));
        assertEquals("4", text(main, R.id.edtDynamicCarbs));
        assertFalse(main.findViewById(R.id.edtDynamicCarbs).isEnabled());
        main.findViewById(R.id.lrtDietProfile).performClick();
        // Going back to 6 shows 40 again, and the server's macroCarbs is still 40, so the preset
        // did not overwrite the user's split.
        chooseInDialog(6);
        waitFor(() -> "6".equals(pref("macroIndex")));
        assertEquals("40", text(main, R.id.edtDynamicCarbs));
        assertEquals("40", pref("macroCarbs"));

        // keto: a level's protein (g per kg) and carbs, saved when the screen is left
        main.findViewById(R.id.lrtDietProfile).performClick();
        // Choosing 5 shows the keto settings; level 1 in its list gives protein 1.5 and carbs
        // 40.0, which are saved only when the screen is left.
        chooseInDialog(5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.diet_keto_settings).getVisibility());
        main.findViewById(R.id.linear_keto_strict).performClick();
        chooseInDialog(1);
        assertEquals("1.5", text(main, R.id.keto_protein_edit));
        assertEquals("40.0", text(main, R.id.keto_carb_edit));

        // the fixed targets, with carbs or net carbs
        main.findViewById(R.id.lrtDietProfile).performClick();
        // Choosing 0 shows the fixed targets, at first with net carbs and a min of 100.0.
        chooseInDialog(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fixedTargetsEditLayout).getVisibility());
        assertEquals("Net Carbs:", text(main, R.id.fixedCarbsLabel));
        assertEquals("100.0", text(main, R.id.carbMin));
        ((Switch) main.findViewById(R.id.swUseNetCarbs)).setChecked(false);
        assertEquals("Carbs:", text(main, R.id.fixedCarbsLabel));
        // Without net carbs the min comes from the cached target 205, formatted with one decimal;
        // the server then holds "false" for targets.macros.netcarbs.
        assertEquals(String.format("%.1f", Target.getTarget(205).getMin()), text(main, R.id.carbMin));
        waitFor(() -> "false".equals(pref("targets.macros.netcarbs")));
        // a fixed target through the target screen: it saves nothing itself, the diet settings do
        main.findViewById(R.id.energyFixedTargetEdit).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        // Opened from the diet settings, the edit screen is told so by the "from" extra.
        assertEquals("dietSettings", request.getStringExtra("from"));
        Activity edit = open(request).get();
        waitFor(() -> edit.findViewById(R.id.tv_save_button).getVisibility() == View.VISIBLE);
        edit.findViewById(R.id.customCheck).performClick();
        ((EditText) edit.findViewById(R.id.edtMin)).setText("1800");
        edit.findViewById(R.id.tv_save_button).performClick();
        waitFor(edit::isFinishing);
        // The edit screen's save left the server's custom flag false; only after its result is
        // delivered do the diet settings show 1800.0 and send min 1800 with custom true.
        assertFalse(serverTarget(208).optBoolean("custom"));
        deliver(controller, request, edit);
        assertEquals("1800.0", text(main, R.id.energyMin));
        waitFor(() -> serverTarget(208).optDouble("min") == 1800 && serverTarget(208).optBoolean("custom"));

        // Leaving the diet settings saves the keto level as "Moderate" and its protein as "1.5".
        main.onBackPressed();
        waitFor(() -> "Moderate".equals(pref("macro.keto.level")) && "1.5".equals(pref("macro.keto.protein")));
    }
}
