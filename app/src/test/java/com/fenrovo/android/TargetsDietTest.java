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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovo.android.activities.EditTargetActivity;
import com.fenrovo.android.activities.SummaryActivity;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.FoodContributor;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.utils.FenrovoQuery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9: a nutrient target's screen, the targets list and the diet settings. */
@RunWith(RobolectricTestRunner.class)
public class TargetsDietTest extends ServerTestBase {

    static Intent editTarget(Activity from, int nutrientId, String name, String unit) {
        return new Intent(from, EditTargetActivity.class).putExtra("name", name).putExtra("unit", unit)
                .putExtra("target", Target.getTarget(nutrientId)).putExtra("contributors", new FoodContributor[0]);
    }

    static JSONObject serverTarget(int id) {
        return server.store().user("demo@example.com").targets.get(id);
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTargetIsEditedSavedAndSuggestedAgain() throws Exception {
        signIn("demo@example.com", "demo1234");
        Activity main = open(new Intent(FenrovoApplication.get(), SummaryActivity.class).putExtra("servings", new Serving[0])).get();
        Activity edit = open(editTarget(main, 301, "Calcium", "mg")).get();
        waitFor(() -> edit.findViewById(R.id.tv_save_button).getVisibility() == View.VISIBLE);
        assertEquals("1000.0", text(edit, R.id.edtMin));
        assertFalse(edit.findViewById(R.id.edtMax).isEnabled());

        // custom, a new max only: leaving asks to save
        edit.findViewById(R.id.customCheck).performClick();
        ((EditText) edit.findViewById(R.id.edtMax)).setText("2000");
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
        again.findViewById(R.id.customCheck).performClick();
        waitFor(() -> text(again, R.id.edtMax).equals("2500.0"));
        again.findViewById(R.id.tv_save_button).performClick();
        waitFor(again::isFinishing);
        assertFalse(serverTarget(301).getBoolean("custom"));
    }

    @Test
    public void macroTargetsAreLockedWhileADietProfileIsOnAndLeadToTheDietSettings() throws Exception {
        signIn("demo@example.com", "demo1234");
        FenrovoQuery.setPref("macroIndex", "2");
        ActivityController<? extends Activity> summaryController = open(new Intent(FenrovoApplication.get(), SummaryActivity.class)
                .putExtra("summary", FenrovoQuery.getSummary(Day.today())).putExtra("servings", new Serving[0]).putExtra("day", Day.today()));
        Activity summary = summaryController.get();
        waitFor(() -> summary.findViewById(R.id.vwProteinTarget) != null);
        summary.findViewById(R.id.vwProteinTarget).performClick();
        Intent request = shadowOf(summary).getNextStartedActivity();
        Activity edit = open(request).get();
        waitFor(() -> edit.findViewById(R.id.rl_goback).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.tv_save_button).getVisibility());
        assertFalse(edit.findViewById(R.id.edtMin).isEnabled());
        TextView warning = edit.findViewById(R.id.tv_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        ((Spanned) warning.getText()).getSpans(0, warning.length(), ClickableSpan.class)[0].onClick(warning);
        assertEquals(EditTargetActivity.RESULT_EDIT_MACRO_SETTINGS, shadowOf(edit).getResultCode());
        deliver(summaryController, request, edit);
        // the summary's settings, then the diet settings in their place
        waitFor(() -> summary.findViewById(R.id.lrtDietProfile) != null && summary.findViewById(R.id.lrtDietProfile).isShown());
        assertEquals("Zone Diet", text(summary, R.id.tvDietProfile));
        FenrovoQuery.setPref("macroIndex", "0");
    }
}
