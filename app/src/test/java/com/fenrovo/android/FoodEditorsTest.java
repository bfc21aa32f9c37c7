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
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovo.android.activities.AddRecipeActivityV2;
import com.fenrovo.android.activities.NewFoodActivity;
import com.fenrovo.android.activities.ServingsActivity;
import com.fenrovo.android.model.Ingredient;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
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

    private static AddRecipeActivityV2 openRecipe(Food food) throws Exception {
        return openRecipeScreen(food).get();
    }

    private static ActivityController<AddRecipeActivityV2> openRecipeScreen(Food food) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRecipeActivityV2.class).putExtra("day", Day.today());
        if (food != null) {
            intent.putExtra("food", food);
        }
        ActivityController<AddRecipeActivityV2> controller = Robolectric.buildActivity(AddRecipeActivityV2.class, intent).setup();
        waitFor("the recipe pages", () -> controller.get().findViewById(R.id.btnAddIngredient) != null);
        return controller;
    }

    /** Picks an entry of the recipe's more menu (Save, Delete). */
    private static void menu(AddRecipeActivityV2 activity, int index) throws Exception {
        activity.findViewById(R.id.more_button).performClick();
        MenuItem item = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(index);
        item.getClass().getMethod("invoke").invoke(item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createARecipeFromSearchedIngredients() throws Exception {
        // as My Foods' "Create New Recipe" opens it (request 16)
        ActivityController<AddRecipeActivityV2> screen = openRecipeScreen(null);
        AddRecipeActivityV2 recipe = screen.get();
        ((EditText) recipe.findViewById(R.id.edtFoodName)).setText("Banana smoothie");
        int entries = demo.entries.size();

        recipe.findViewById(R.id.btnAddIngredient).performClick();
        ShadowActivity.IntentForResult add = shadowOf(recipe).getNextStartedActivityForResult();
        assertEquals(30, add.requestCode);
        screen.pause().stop();
        ServingsActivity search = Robolectric.buildActivity(ServingsActivity.class, add.intent).setup().get();
        FoodJobsTest.searchAndAdd(search, "banana", "2");
        // an ingredient is handed back, not logged
        assertEquals(entries, demo.entries.size());
        shadowOf(recipe).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        screen.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Total Recipe Weight - 236g", ((TextView) recipe.findViewById(R.id.tvTotalGrams)).getText().toString());

        // the top button steps through measures, note and summary, then saves
        for (int page = 0; page < 3; page++) {
            recipe.findViewById(R.id.more_button).performClick();
            ShadowLooper.idleMainLooper();
        }
        recipe.findViewById(R.id.more_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the recipe saved", recipe::isFinishing);

        int id = ((Food) shadowOf(recipe).getResultIntent().getParcelableExtra("food")).getFoodId();
        JSONObject stored = server.store().food(id);
        assertEquals("Banana smoothie", stored.getString("name"));
        assertEquals(1, stored.getJSONArray("ingredients").length());
        assertEquals(1002, stored.getJSONArray("ingredients").getJSONObject(0).getInt("foodId"));
        // two bananas of 89 kcal per 100 g
        assertEquals(210.04, FenrovoQuery.getFood(id).getNutrientAmount(208, FenrovoQuery.getFood(id).getMeasureByName("full recipe")), 0.01);
    }

    @Test
    public void editARecipeInUseSavesANewOneAndDeletesIt() throws Exception {
        FenrovoQuery.getFood(1001);
        Food food = new Food();
        food.setName("Apple sauce");
        Ingredient apple = new Ingredient(1001);
        apple.setMeasureId(10011);
        apple.setGrams(182);
        food.addIngredient(apple);
        food.recomputeNutrients();
        FenrovoQuery.addFood(food);
        int oldId = food.getFoodId();
        Serving serving = new Serving();
        serving.setFoodId(oldId);
        serving.setMeasureId(FenrovoQuery.getFood(oldId).getDefaultMeasureId());
        serving.setAmount(1);
        serving.setDay(Day.today());
        FenrovoQuery.addServing(serving);

        // as My Foods opens a recipe (request 19); edit the ingredient through the servings screen (29)
        AddRecipeActivityV2 recipe = openRecipe(FenrovoQuery.getFood(oldId));
        ListView ingredients = recipe.findViewById(R.id.listRecipeIngredient);
        waitFor("the ingredient row", () -> ingredients.getChildCount() == 1);
        ingredients.getChildAt(0).findViewById(R.id.layoutIngredientName).performClick();
        waitFor("the ingredient editor", () -> shadowOf(recipe).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult edit = shadowOf(recipe).getNextStartedActivityForResult();
        assertEquals(31, edit.requestCode);
        ServingsActivity servings = Robolectric.buildActivity(ServingsActivity.class, edit.intent).setup().get();
        ((EditText) servings.findViewById(R.id.amountBox)).setText("2");
        servings.findViewById(R.id.addButton).performClick();
        assertTrue(servings.isFinishing());
        shadowOf(recipe).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(servings).getResultIntent());
        assertEquals(364, recipe.getFood().getIngredients().get(0).getGrams(), 0.01);

        // save; "Change Existing Usage?" No keeps the old recipe for its servings
        menu(recipe, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the old recipe retired", () -> server.store().retiredFoods.contains(oldId));
        int newId = server.store().food(oldId).getInt("alternateId");
        assertEquals(364, server.store().food(newId).getJSONArray("ingredients").getJSONObject(0).getDouble("grams"), 0.01);
        assertEquals(182, server.store().food(oldId).getJSONArray("ingredients").getJSONObject(0).getDouble("grams"), 0.01);

        // delete the new, unused one
        AddRecipeActivityV2 delete = openRecipe(FenrovoQuery.getFood(newId));
        menu(delete, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the recipe deleted", delete::isFinishing);
        assertEquals("delete", shadowOf(delete).getResultIntent().getStringExtra("type"));
        assertFalse(server.store().foods.containsKey(newId));
    }
}
