package com.fenrovo.android;

import static com.fenrovo.android.FoodJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovo.android.activities.NewFoodActivity;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Custom foods, My Foods and recipes (issue 7), started as the app starts them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FoodEditorsTest extends ServerTestBase {

    private Store.User demo;

    @Before
    public void logInDemo() throws Exception {
        demo = server.store().user("demo@example.com");
        logIn("demo@example.com", "demo1234");
    }

    private static NewFoodActivity openFoodEditor(Food food) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFoodActivity.class);
        if (food != null) {
            intent.putExtra("food", food);
        }
        NewFoodActivity activity = Robolectric.buildActivity(NewFoodActivity.class, intent).setup().get();
        waitFor("the food form", () -> activity.findViewById(R.id.edtFoodName) != null);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static EditText nutrientBox(Activity activity, String name) {
        ListView list = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView)
                activity.findViewById(R.id.nutrientList)).getWrappedList();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tvNutrientName);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i).findViewById(R.id.tvNutrientValue);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Picks an option of the editor's Options menu (0 save, 1 delete). */
    private static void option(NewFoodActivity activity, int which) {
        activity.findViewById(R.id.tv_save_button).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, which, which);
        ShadowLooper.idleMainLooper();
    }

    static void press(int button) throws InterruptedException {
        waitFor("a question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button) != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).getVisibility() == View.VISIBLE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createEditAndDeleteACustomFood() throws Exception {
        // new, as My Foods' "Create New Food" opens it (request 17)
        NewFoodActivity create = openFoodEditor(null);
        ((EditText) create.findViewById(R.id.edtFoodName)).setText("Granola, homemade");
        ((EditText) create.findViewById(R.id.edtServingName)).setText("bowl");
        ((EditText) create.findViewById(R.id.edtWeighs)).setText("50");
        nutrientBox(create, "Energy").setText("200");
        create.findViewById(R.id.tv_save_button).performClick();
        waitFor("the food saved", create::isFinishing);

        Food saved = (Food) shadowOf(create).getResultIntent().getParcelableExtra("food");
        JSONObject stored = server.store().food(saved.getFoodId());
        assertEquals("Granola, homemade", stored.getString("name"));
        assertEquals(demo.id, stored.getInt("owner"));
        assertEquals(400, Store.per100(stored, 208), 0.01);

        // edit, unused: saved in place
        NewFoodActivity edit = openFoodEditor(FenrovoQuery.getFood(saved.getFoodId()));
        assertEquals("Edit Food", ((TextView) edit.findViewById(R.id.tv_add_food_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtFoodName)).setText("Granola, crunchy");
        option(edit, 0);
        waitFor("the edit saved", edit::isFinishing);
        assertEquals("Granola, crunchy", server.store().food(saved.getFoodId()).getString("name"));
        assertEquals("edit", shadowOf(edit).getResultIntent().getStringExtra("type"));

        // delete, unused: asked, then gone
        NewFoodActivity delete = openFoodEditor(FenrovoQuery.getFood(saved.getFoodId()));
        option(delete, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the food deleted", delete::isFinishing);
        assertEquals("delete", shadowOf(delete).getResultIntent().getStringExtra("type"));
        assertFalse(server.store().foods.containsKey(saved.getFoodId()));
    }

    @Test
    public void editingAFoodInUseCanKeepItsHistory() throws Exception {
        Food food = new Food();
        food.setName("Soup, lentil");
        food.addMeasure(new com.fenrovo.android.model.Measure(1, "cup", 240, com.fenrovo.android.model.Measure.Type.Weight));
        food.setNutrientAmount(208, 60.0);
        FenrovoQuery.addFood(food);
        int oldId = food.getFoodId();
        Food loaded = FenrovoQuery.getFood(oldId);
        Serving serving = new Serving();
        serving.setFoodId(oldId);
        serving.setMeasureId(loaded.getDefaultMeasureId());
        serving.setAmount(1);
        serving.setDay(Day.today());
        FenrovoQuery.addServing(serving);

        NewFoodActivity edit = openFoodEditor(loaded);
        ((EditText) edit.findViewById(R.id.edtFoodName)).setText("Soup, red lentil");
        option(edit, 0);
        // "Change Existing Usage?" No: saved as a new food, the old one retired in its favour
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the copy saved", () -> server.store().retiredFoods.contains(oldId));
        int newId = server.store().food(oldId).getInt("alternateId");
        assertTrue(newId != oldId);
        assertEquals("Soup, red lentil", server.store().food(newId).getString("name"));
        assertEquals("Soup, lentil", server.store().food(oldId).getString("name"));
        assertNotNull(demo.entries.get(serving.getId()));
    }
}
