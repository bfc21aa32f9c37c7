/*
 * Drives the food editor, the recipe editor and the My Foods list through Robolectric, logged in
 * as the demo user before each test, and checks the records that reach the server's store. Helpers
 * open each screen with the intent the app itself would build, find rows and dialogs, and press
 * their buttons. Almost every action is followed by an idle of the main looper or a waitFor on the
 * expected state before anything is asserted. Editing a food or recipe that a diary serving
 * already uses is expected to leave the old record retired, with an alternateId pointing at the
 * new copy.
 */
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
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovo.android.activities.AddRecipeActivityV2;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.NewFoodActivity;
import com.fenrovo.android.activities.OracleQueryActivity;
import com.fenrovo.android.activities.ServingsActivity;
import com.fenrovo.android.model.Ingredient;
import com.fenrovo.android.model.Measure;
import com.fenrovo.android.model.MyFood;
import com.fenrovo.android.fragments.MeasureLayoutFragment;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.server.Store;

import org.json.JSONObject;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowLooper;

/** Custom foods, My Foods and recipes, started as the app starts them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FoodEditorsTest extends ServerTestBase {

    /**
     * The demo user's store record, kept so tests can check owner ids and diary entries against
     * it.
     */
    private Store.User demo;

    @Before
    public void logInDemo() throws Exception {
        // The store record is looked up before logging in, so the same object can later be
        // compared with what the app saved.
        demo = server.store().user("demo@example.com");
        logIn("demo@example.com", "demo1234");
    }

    private static NewFoodActivity openFoodEditor(Food food) throws Exception {
        // With no food extra the editor opens an empty form for a new food; with one it opens that
        // food for editing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFoodActivity.class);
        if (food != null) {
            intent.putExtra("food", food);
        }
        // setup() carries the activity through create, start and resume before the form is
        // awaited.
        NewFoodActivity activity = Robolectric.buildActivity(NewFoodActivity.class, intent).setup().get();
        waitFor("the food form", () -> activity.findViewById(R.id.edtFoodName) != null);
        // Idling runs the work the form posted while it was filled in.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Only the rows currently laid out are searched, so a nutrient scrolled out of view is not
     * found and ends in the AssertionError.
     */
    private static EditText nutrientBox(Activity activity, String name) {
        ListView list = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView)
                activity.findViewById(R.id.nutrientList)).getWrappedList();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tvNutrientName);
            // contentEquals compares with the label's CharSequence, so styled text matches too.
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i).findViewById(R.id.tvNutrientValue);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Picks an option of the editor's Options menu (0 save, 1 delete). */
    private static void option(NewFoodActivity activity, int which) {
        // The save button opens the Options list rather than saving straight away when a food is
        // being edited.
        activity.findViewById(R.id.tv_save_button).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The index is passed as both the position and the id of the clicked item.
        options.getListView().performItemClick(null, which, which);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog with the requested button visible, so
     * a dialog that is still being built or has closed is not clicked.
     */
    static void press(int button) throws InterruptedException {
        waitFor("a question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button) != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).getVisibility() == View.VISIBLE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the click's handler run before the caller checks its effect.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createEditAndDeleteACustomFood() throws Exception {
        // new, as My Foods' "Create New Food" opens it (request 17)
        NewFoodActivity create = openFoodEditor(null);
        ((EditText) create.findViewById(R.id.edtFoodName)).setText("Granola, homemade");
        ((EditText) create.findViewById(R.id.edtServingName)).setText("bowl");
        ((EditText) create.findViewById(R.id.edtWeighs)).setText("50");
        // 200 typed for the 50 g bowl is stored as 400 per 100 g, as the per100 check further down
        // requires.
        nutrientBox(create, "Energy").setText("200");
        create.findViewById(R.id.tv_save_button).performClick();
        // A saved editor finishes, and its result intent carries the saved food.
        waitFor("the food saved", create::isFinishing);

        Food saved = (Food) shadowOf(create).getResultIntent().getParcelableExtra("food");
        JSONObject stored = server.store().food(saved.getFoodId());
        assertEquals("Granola, homemade", stored.getString("name"));
        // The new food must belong to the logged-in demo user.
        assertEquals(demo.id, stored.getInt("owner"));
        assertEquals(400, Store.per100(stored, 208), 0.01);

        // edit, unused: saved in place
        NewFoodActivity edit = openFoodEditor(FenrovoQuery.getFood(saved.getFoodId()));
        // Opening an existing food turns the title into Edit Food.
        assertEquals("Edit Food", ((TextView) edit.findViewById(R.id.tv_add_food_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtFoodName)).setText("Granola, crunchy");
        // With no diary servings using the food, saving asks nothing more and updates the same id.
        option(edit, 0);
        waitFor("the edit saved", edit::isFinishing);
        assertEquals("Granola, crunchy", server.store().food(saved.getFoodId()).getString("name"));
        // The result type tells the caller whether the food was edited or deleted.
        assertEquals("edit", shadowOf(edit).getResultIntent().getStringExtra("type"));

        // delete, unused: asked, then gone
        NewFoodActivity delete = openFoodEditor(FenrovoQuery.getFood(saved.getFoodId()));
        option(delete, 1);
        // Deleting asks for confirmation first; the positive button confirms it.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the food deleted", delete::isFinishing);
        assertEquals("delete", shadowOf(delete).getResultIntent().getStringExtra("type"));
        // An unused food is removed from the store outright rather than retired.
        assertFalse(server.store().foods.containsKey(saved.getFoodId()));
    }

    @Test
    public void clearingAFoodsCommentSavesItEmpty() throws Exception {
        Food food = new Food();
        food.setName("Soup, lentil");
        food.addMeasure(new Measure(1, "cup", 240, Measure.Type.Weight));
        food.setComments("Too salty");
        // addFood gives the food its id, which the editor is then opened with.
        FenrovoQuery.addFood(food);

        NewFoodActivity edit = openFoodEditor(FenrovoQuery.getFood(food.getFoodId()));
        ((EditText) edit.findViewById(R.id.commentText)).setText("");
        option(edit, 0);
        waitFor("the edit saved", edit::isFinishing);
        // An emptied comment must be left out of the stored record altogether, not saved as an
        // empty string.
        assertFalse(server.store().food(food.getFoodId()).has("comments"));
    }

    @Test
    public void editingAFoodInUseCanKeepItsHistory() throws Exception {
        Food food = new Food();
        food.setName("Soup, lentil");
        food.addMeasure(new Measure(1, "cup", 240, Measure.Type.Weight));
        // The serving added next puts this food in use, so the later save has to ask about
        // existing usage.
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
        // Retiring the old id is the last visible step of the save, so the checks below wait for
        // it.
        waitFor("the copy saved", () -> server.store().retiredFoods.contains(oldId));
        // The retired record's alternateId points at the copy that holds the edit.
        int newId = server.store().food(oldId).getInt("alternateId");
        assertTrue(newId != oldId);
        assertEquals("Soup, red lentil", server.store().food(newId).getString("name"));
        // The old food keeps its name, and the serving still refers to it.
        assertEquals("Soup, lentil", server.store().food(oldId).getString("name"));
        // The diary entry made before the edit survives the save.
        assertNotNull(demo.entries.get(serving.getId()));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aPercentTypedUnderAGermanLocaleIsSavedAsItsAmount() throws Exception {
        NewFoodActivity create = openFoodEditor(null);
        ((EditText) create.findViewById(R.id.edtFoodName)).setText("Broth");
        ((EditText) create.findViewById(R.id.edtServingName)).setText("cup");
        ((EditText) create.findViewById(R.id.edtWeighs)).setText("50");
        // 10 % of the 2700 g reference intake is 270 g in the 50 g serving
        ((EditText) ((View) nutrientBox(create, "Water").getParent()).findViewById(R.id.tvNutrientPercent)).setText("10");
        create.findViewById(R.id.tv_save_button).performClick();
        waitFor("the food saved", create::isFinishing);

        Food saved = (Food) shadowOf(create).getResultIntent().getParcelableExtra("food");
        // 10 typed in the percent box gives 270 g for the 50 g serving, which is 540 per 100 g;
        // the decimal comma of the de-DE locale must not change that amount.
        assertEquals(540, Store.per100(server.store().food(saved.getFoodId()), 255), 0.01);
    }

    @Test
    public void anEditTypedBeforeThePauseSurvivesTheResume() throws Exception {
        Food food = new Food();
        food.setName("Granola");
        food.addMeasure(new Measure(1, "bowl", 50, Measure.Type.Weight));
        FenrovoQuery.addFood(food);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFoodActivity.class)
                .putExtra("food", FenrovoQuery.getFood(food.getFoodId()));
        // The controller is kept so the test can pause and resume the same activity.
        ActivityController<NewFoodActivity> edit = Robolectric.buildActivity(NewFoodActivity.class, intent).setup();
        waitFor("the food form", () -> edit.get().findViewById(R.id.edtFoodName) != null);
        ShadowLooper.idleMainLooper();

        ((EditText) edit.get().findViewById(R.id.edtFoodName)).setText("Granola, crunchy");
        // The name must survive the pause and resume untouched, not be reloaded from the food.
        edit.pause().resume();
        // The typed name, not the stored Granola, must still be shown.
        assertEquals("Granola, crunchy", ((EditText) edit.get().findViewById(R.id.edtFoodName)).getText().toString());
    }

    private static AddRecipeActivityV2 openRecipe(Food food) throws Exception {
        // For tests that never need to drive the lifecycle; the controller is dropped here.
        return openRecipeScreen(food).get();
    }

    private static ActivityController<AddRecipeActivityV2> openRecipeScreen(Food food) throws Exception {
        // The recipe screen is always given today's Day, with or without a food to edit.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRecipeActivityV2.class).putExtra("day", Day.today());
        if (food != null) {
            intent.putExtra("food", food);
        }
        ActivityController<AddRecipeActivityV2> controller = Robolectric.buildActivity(AddRecipeActivityV2.class, intent).setup();
        // The Add Ingredient button only exists once the recipe pages are built.
        waitFor("the recipe pages", () -> controller.get().findViewById(R.id.btnAddIngredient) != null);
        return controller;
    }

    /** Picks an entry of the recipe's more menu (Save, Delete). */
    private static void menu(AddRecipeActivityV2 activity, int index) throws Exception {
        // On the recipe screen the more button opens a popup menu once the pages are done; the
        // index is the item's position in that menu.
        activity.findViewById(R.id.more_button).performClick();
        MenuItem item = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(index);
        // The item is run through its invoke method, called by reflection.
        item.getClass().getMethod("invoke").invoke(item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createARecipeFromSearchedIngredients() throws Exception {
        // as My Foods' "Create New Recipe" opens it (request 16)
        ActivityController<AddRecipeActivityV2> screen = openRecipeScreen(null);
        AddRecipeActivityV2 recipe = screen.get();
        // A width above zero means the title was laid out.
        assertTrue(recipe.findViewById(R.id.tv_add_recipe_title).getWidth() > 0); // the title shows between Back and More
        ((EditText) recipe.findViewById(R.id.edtFoodName)).setText("Banana smoothie");
        // Counted before the search so the test can show later that the ingredient was not logged.
        int entries = demo.entries.size();

        recipe.findViewById(R.id.btnAddIngredient).performClick();
        ShadowActivity.IntentForResult add = shadowOf(recipe).getNextStartedActivityForResult();
        // The ingredient search is started with request code 30.
        assertEquals(30, add.requestCode);
        // The recipe goes to the background while the search screen is in front, as on a device.
        screen.pause().stop();
        ServingsActivity search = Robolectric.buildActivity(ServingsActivity.class, add.intent).setup().get();
        // Searching for banana and adding 2 of it makes the search screen finish with its result
        // intent.
        FoodJobsTest.searchAndAdd(search, "banana", "2");
        // an ingredient is handed back, not logged
        assertEquals(entries, demo.entries.size());
        // The search result is handed to the recipe under the same intent and request code before
        // the recipe comes back to the front.
        shadowOf(recipe).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        screen.restart().start().resume();
        ShadowLooper.idleMainLooper();
        // Two of the added ingredient weigh 236 g in all.
        assertEquals("Total Recipe Weight - 236g", ((TextView) recipe.findViewById(R.id.tvTotalGrams)).getText().toString());

        // the top button steps through measures, note and summary, then saves
        for (int page = 0; page < 3; page++) {
            // Each tap moves one page on: measures, then the note, then the summary.
            recipe.findViewById(R.id.more_button).performClick();
            ShadowLooper.idleMainLooper();
            // On the measures page a measure named glass is added, with 2 of them making up the
            // whole recipe.
            if (page == 0) {
                // measures: a new one, 2 glasses to the recipe
                View row = newMeasureRow(recipe);
                ((EditText) row.findViewById(R.id.edtMeasureName)).setText("glass");
                ((EditText) row.findViewById(R.id.edtMeasureValue)).setText("2");
            }
            // The note has a trailing space so the test can check that it is trimmed on save.
            if (page == 1) {
                ((EditText) recipe.findViewById(R.id.noteText)).setText("Blend with ice ");
            }
        }
        // A fourth tap saves, after a confirmation the positive button accepts.
        recipe.findViewById(R.id.more_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the recipe saved", recipe::isFinishing);

        int id = ((Food) shadowOf(recipe).getResultIntent().getParcelableExtra("food")).getFoodId();
        JSONObject stored = server.store().food(id);
        assertEquals("Banana smoothie", stored.getString("name"));
        // The trailing space typed into the note is gone from the stored comments.
        assertEquals("Blend with ice", stored.getString("comments"));
        Food saved = FenrovoQuery.getFood(id);
        Measure glass = saved.getMeasureByName("glass");
        // A measure added on the measures page is stored as a recipe measure.
        assertEquals(Measure.Type.Recipe, glass.getType());
        // 210.04 for the full recipe split into 2 glasses gives 105.02 for each glass.
        assertEquals(105.02, saved.getNutrientAmount(208, glass), 0.01);
        assertEquals(1, stored.getJSONArray("ingredients").length());
        // The recipe stores the one searched ingredient by the food id 1002.
        assertEquals(1002, stored.getJSONArray("ingredients").getJSONObject(0).getInt("foodId"));
        // two bananas of 89 kcal per 100 g
        assertEquals(210.04, FenrovoQuery.getFood(id).getNutrientAmount(208, FenrovoQuery.getFood(id).getMeasureByName("full recipe")), 0.01);
    }

    @Test
    public void editARecipeInUseSavesANewOneAndDeletesIt() throws Exception {
        // The returned food is not used; the recipe below is built from food 1001's id alone.
        FenrovoQuery.getFood(1001);
        Food food = new Food();
        food.setName("Apple sauce");
        Ingredient apple = new Ingredient(1001);
        apple.setMeasureId(10011);
        // The ingredient starts at 182 g, which the old recipe must keep after the edit.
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
        // The serving puts the recipe in use, so saving it later has to ask about existing usage.
        FenrovoQuery.addServing(serving);

        // as My Foods opens a recipe (request 19); edit the ingredient through the servings screen (29)
        AddRecipeActivityV2 recipe = openRecipe(FenrovoQuery.getFood(oldId));
        ListView ingredients = recipe.findViewById(R.id.listRecipeIngredient);
        // The recipe screen fills its ingredient list only after it opens, so the single row is
        // awaited.
        waitFor("the ingredient row", () -> ingredients.getChildCount() == 1);
        ingredients.getChildAt(0).findViewById(R.id.layoutIngredientName).performClick();
        // Tapping an ingredient's name opens the servings screen for result, under request code
        // 31.
        waitFor("the ingredient editor", () -> shadowOf(recipe).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult edit = shadowOf(recipe).getNextStartedActivityForResult();
        assertEquals(31, edit.requestCode);
        ServingsActivity servings = Robolectric.buildActivity(ServingsActivity.class, edit.intent).setup().get();
        ((EditText) servings.findViewById(R.id.amountBox)).setText("2");
        // With an amount of 2, the servings screen finishes and hands back the ingredient at 364
        // g, twice its 182 g.
        servings.findViewById(R.id.addButton).performClick();
        assertTrue(servings.isFinishing());
        shadowOf(recipe).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(servings).getResultIntent());
        // The recipe held in the activity changes before anything is saved.
        assertEquals(364, recipe.getFood().getIngredients().get(0).getGrams(), 0.01);

        // save; "Change Existing Usage?" No keeps the old recipe for its servings
        menu(recipe, 0);
        // The first question confirms the save and the second is Change Existing Usage?, answered
        // No.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the old recipe retired", () -> server.store().retiredFoods.contains(oldId));
        // The retired recipe's alternateId names the copy that was saved with the new amount.
        int newId = server.store().food(oldId).getInt("alternateId");
        assertEquals(364, server.store().food(newId).getJSONArray("ingredients").getJSONObject(0).getDouble("grams"), 0.01);
        // The old recipe still has its 182 g, so the diary serving keeps its nutrients.
        assertEquals(182, server.store().food(oldId).getJSONArray("ingredients").getJSONObject(0).getDouble("grams"), 0.01);

        // delete the new, unused one
        AddRecipeActivityV2 delete = openRecipe(FenrovoQuery.getFood(newId));
        // Delete is the second item of the more menu; the new copy has no servings, so it is asked
        // about and then removed.
        menu(delete, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the recipe deleted", delete::isFinishing);
        assertEquals("delete", shadowOf(delete).getResultIntent().getStringExtra("type"));
        assertFalse(server.store().foods.containsKey(newId));
    }

    /**
     * Placeholder and header rows are not MyFood items and are skipped; -1 means no row with that
     * name.
     */
    private static int position(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MyFood && name.equals(((MyFood) adapter.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void myFoodsListsOpensAndDeletesCustomFoodsAndRecipes() throws Exception {
        Food soup = new Food();
        soup.setName("Soup, tomato");
        soup.addMeasure(new Measure(1, "bowl", 300, Measure.Type.Weight));
        soup.setNutrientAmount(208, 30.0);
        FenrovoQuery.addFood(soup);
        // As with food 1001 above, the returned food is not used.
        FenrovoQuery.getFood(1105);
        Food salad = new Food();
        salad.setName("Tomato salad");
        Ingredient tomato = new Ingredient(1105);
        tomato.setMeasureId(11051);
        tomato.setGrams(123);
        salad.addIngredient(tomato);
        salad.recomputeNutrients();
        FenrovoQuery.addFood(salad);
        Serving eaten = new Serving();
        eaten.setFoodId(salad.getFoodId());
        eaten.setMeasureId(FenrovoQuery.getFood(salad.getFoodId()).getDefaultMeasureId());
        eaten.setAmount(1);
        eaten.setDay(Day.today());
        FenrovoQuery.addServing(eaten);

        // Only a salad serving is added, so the soup is unused and the salad is in use.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start tab first: it is selected once the nutrients are in, and a tab picked before that would be left
        waitFor("the start tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) != null);
        main.findViewById(R.id.menu_myfoods).performClick();
        waitFor("the my foods list", () -> main.findViewById(R.id.lv_myfoods) != null);
        StickyListHeadersListView list = main.findViewById(R.id.lv_myfoods);
        ListAdapter adapter = list.getAdapter();
        // rows: placeholders for the oracle and foods headers, the foods, the recipes placeholder, the recipes
        waitFor("my foods", () -> position(adapter, "Tomato salad") > position(adapter, "Soup, tomato"));
        int food = position(adapter, "Soup, tomato"), recipe = position(adapter, "Tomato salad");
        // The first two rows are placeholders for the headers, so the first food is at index 2 or
        // later.
        assertTrue(food >= 2);

        // a food opens its summary on the servings screen (FromWhere 22), a recipe its editor (request 19)
        list.getWrappedList().performItemClick(null, food, food);
        waitFor("the food to open", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ServingsActivity.class.getName(), open.getComponent().getClassName());
        // FromWhere 22 opens the servings screen as a food summary instead of a serving entry.
        assertEquals(22, open.getIntExtra("FromWhere", 0));
        ServingsActivity summary = Robolectric.buildActivity(ServingsActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        // The summary's edit button leads to the food editor.
        summary.findViewById(R.id.tv_edit_button).performClick();
        assertEquals(NewFoodActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        // A recipe row opens the recipe editor instead.
        list.getWrappedList().performItemClick(null, recipe, recipe);
        waitFor("the recipe to open", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(AddRecipeActivityV2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the headers: the oracle and new food
        View oracle = ((StickyListHeadersAdapter) adapter).getHeaderView(0, null, list.getWrappedList());
        oracle.findViewById(R.id.iv_add_new_food_button).performClick();
        waitFor("the oracle", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(OracleQueryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // delete the unused food: asked, then gone from the server and the list
        adapter.getView(food, null, list.getWrappedList()).findViewById(R.id.iv_delete_food_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The adapter is searched again until the deleted food's row has gone.
        waitFor("the food gone", () -> position(adapter, "Soup, tomato") < 0);
        assertFalse(server.store().foods.containsKey(soup.getFoodId()));

        // the recipe in use: its usage is shown, and Retire keeps it for that serving
        adapter.getView(position(adapter, "Tomato salad"), null, list.getWrappedList()).findViewById(R.id.iv_delete_food_button).performClick();
        // An in-use recipe first shows how many diary servings use it.
        waitFor("the usage", () -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("used in 1 diary servings"));
        // The negative button retires the recipe rather than deleting it, keeping it for the
        // serving.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the recipe retired", () -> position(adapter, "Tomato salad") < 0);
        // The retired recipe is still in the store, only marked retired.
        assertTrue(server.store().retiredFoods.contains(salad.getFoodId()));
    }

    @Test
    public void aProClientsFoodsHeaderCanReuseTheBareOracleHeader() throws Exception {
        // The flag changes the current user before the main screen opens, so the list headers are
        // built with nutrient information hidden.
        FenrovoApplication.get().getCurrentUser().setNutrientInformationHidden(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the start tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) != null);
        main.findViewById(R.id.menu_myfoods).performClick();
        waitFor("the my foods list", () -> main.findViewById(R.id.lv_myfoods) != null);
        StickyListHeadersListView list = main.findViewById(R.id.lv_myfoods);
        StickyListHeadersAdapter adapter = (StickyListHeadersAdapter) list.getAdapter();
        // the sticky header hands the oracle's bare header back for the next one
        View oracle = adapter.getHeaderView(0, null, list.getWrappedList());
        // The oracle header is passed back as the view to reuse, and the foods header must still
        // come out with its own title.
        View foods = adapter.getHeaderView(1, oracle, list.getWrappedList());
        assertEquals("Your Custom Foods", ((TextView) foods.findViewById(R.id.tv_my_food_header)).getText().toString());
    }

    @Test
    public void aMeasureRenamedToTheRecipesGramsLeavesTheList() throws Exception {
        AddRecipeActivityV2 recipe = openRecipe(null);
        recipe.findViewById(R.id.more_button).performClick();
        ShadowLooper.idleMainLooper();
        View row = newMeasureRow(recipe);
        ListView rows = (ListView) row.getParent();
        ((EditText) row.findViewById(R.id.edtMeasureName)).setText("g"); // the recipe's grams, which the list does not offer
        ShadowLooper.idleMainLooper();
        // The list must show no more rows than the recipe has measures, so the renamed measure is
        // no longer listed on its own.
        assertEquals(recipe.getFood().getMeasures().size(), rows.getCount());
    }

    /** Adds a measure on the recipe's measures page and gives its row. */
    private static View newMeasureRow(AddRecipeActivityV2 recipe) {
        // The loop keeps the last measures fragment found; without one, measures stays null and
        // the lookup below fails.
        View measures = null;
        for (Fragment f : recipe.getSupportFragmentManager().getFragments()) {
            measures = f instanceof MeasureLayoutFragment ? f.getView() : measures;
        }
        // The add button here is the measures page's own, not the recipe's Add Ingredient button.
        measures.findViewById(R.id.btnAddIngredient).performClick();
        ShadowLooper.idleMainLooper();
        ListView rows = measures.findViewById(R.id.listRecipeIngredient);
        View row = null;
        // The last row with a shown name field is taken as the new measure.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View name = rows.getChildAt(i).findViewById(R.id.edtMeasureName);
            row = name != null && name.isShown() ? rows.getChildAt(i) : row;
        }
        return row;
    }

    /**
     * Idles first so a dialog posted by the last click has been shown before its message is read.
     */
    private static String shownMessage() {
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anIncompleteFoodOrRecipeIsNotSaved() throws Exception {
        // The store's food count is taken first, to show that no rejected form saved anything.
        int foods = server.store().foods.size();
        NewFoodActivity food = openFoodEditor(null);
        food.findViewById(R.id.tv_save_button).performClick();
        // An empty name is the first thing checked, before the serving.
        assertEquals("Please input food name", shownMessage());
        ((EditText) food.findViewById(R.id.edtFoodName)).setText("Broth");
        food.findViewById(R.id.tv_save_button).performClick();
        assertEquals("Please input serving name", shownMessage());
        ((EditText) food.findViewById(R.id.edtServingName)).setText("cup");
        ((EditText) food.findViewById(R.id.edtWeighs)).setText("0");
        food.findViewById(R.id.tv_save_button).performClick();
        assertEquals("Please input a valid gram weight for the serving size", shownMessage());
        ((EditText) food.findViewById(R.id.edtWeighs)).setText("a lot");
        food.findViewById(R.id.tv_save_button).performClick();
        assertEquals("Please input correct weighs", shownMessage());

        AddRecipeActivityV2 recipe = openRecipe(null);
        ((EditText) recipe.findViewById(R.id.edtFoodName)).setText("Nothing yet");
        // Three taps move through the pages and the fourth asks to save.
        for (int tap = 0; tap < 4; tap++) {
            recipe.findViewById(R.id.more_button).performClick();
            ShadowLooper.idleMainLooper();
        }
        press(DialogInterface.BUTTON_POSITIVE);
        // The confirmed save is refused because the recipe has no ingredient.
        assertEquals("Your recipe must have at least one ingredient", shownMessage());
        // Neither screen closes after a refused save.
        assertFalse(food.isFinishing() || recipe.isFinishing());
        assertEquals(foods, server.store().foods.size());
    }
}
