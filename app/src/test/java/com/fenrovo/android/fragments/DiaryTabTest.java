/*
 * Exercises MainActivity's diary tab through Robolectric against the server the base class
 * provides: days, menus, failed loads, summaries, completion, entry actions, recipes,
 * multi-select, the add menu, meal groups, messages, popups and Google Fit sync. Each test seeds
 * entries through FenrovoQuery and opens the activity with openDiary, which waits on the static
 * DiaryFragmentV2.loadingDiary flag. It then drives views with clicks, synthetic touches or
 * popup-menu listeners and compares the adapter's rows with the store. freshDay empties the user's
 * store first; close tears the activity down and clears the flag.
 */
package com.fenrovo.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.ServerTestBase;
import com.fenrovo.android.activities.ActivitiesActivity;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.ServingsActivity;
import com.fenrovo.android.activities.SummaryActivity;
import com.fenrovo.android.dialogs.AddItemDialogFragment;
import com.fenrovo.android.dialogs.DiaryItemDialog;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.model.Exercise;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.server.Store;
import com.fenrovo.android.model.Biometric;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import android.accounts.AccountManager;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** The diary tab as MainActivity opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTabTest extends ServerTestBase {
    /**
     * Kept so close can pause, stop and destroy the activity; it stays null in a test that never
     * opens the diary.
     */
    private ActivityController<MainActivity> controller;
    MainActivity main;
    DiaryFragmentV2 diary;
    /**
     * JUnit builds a new instance for each test, so today is taken as each test begins.
     */
    Day today = new Day(System.currentTimeMillis());

    @Before
    public void freshDay() throws Exception {
        // The store is reached through the static server and so persists between tests. The user's
        // entries, days, marketing actions and group prefs are therefore emptied and gold turned
        // off before logging in.
        Store.User demo = server.store().user("demo@example.com");
        demo.entries.clear();
        demo.days.clear();
        demo.marketingActions.clear();
        demo.prefs.put("gold", "false");
        demo.prefs.remove("DG_ON");
        demo.prefs.remove("DG_KCAL");
        logIn("demo@example.com", "demo1234");
    }

    /** Keeps the session as LoginActivity does, for the message poll. */
    static void keepSession() {
        // Reads the logged-in user, so it works only after logIn.
        com.fenrovo.android.model.User user = com.fenrovo.android.FenrovoApplication.get().getCurrentUser();
        com.fenrovo.android.utils.SharePref.putInt(com.fenrovo.android.FenrovoApplication.get(), "uid", user.getUserId());
        com.fenrovo.android.utils.SharePref.putString(com.fenrovo.android.FenrovoApplication.get(), "authtoken", user.getSessionKey());
    }

    @After
    public void close() {
        // The flag is static: a load left unfinished would keep it true, and the next test's
        // waitLoaded would time out.
        if (controller != null)
            controller.pause().stop().destroy();
        DiaryFragmentV2.loadingDiary = false;
    }

    static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        waitUntil(what, 10, done);
    }

    /**
     * Idles the main looper and then checks, up to seconds × 20 rounds with 50 ms sleeps. Ten
     * seconds gives 200 rounds, at least 10 s of sleep. On failure it throws an AssertionError
     * naming what was awaited. Unlike ExerciseEntryTest.waitFor, it idles before the first check.
     */
    static void waitUntil(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    void openDiary() throws Exception {
        // setup runs create, start, post-create, resume and visible, but the diary fragment is
        // attached later, so the test waits for it before reading it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // getDiaryFragment is null until the tab's fragment exists, and isAdded makes sure it is
        // attached before its views are used.
        waitUntil("the diary tab", () -> main.getDiaryFragment() != null && main.getDiaryFragment().isAdded());
        diary = main.getDiaryFragment();
        waitLoaded();
    }

    void waitLoaded() throws InterruptedException {
        // The first idle lets the click that asked for a load start it before the flag is polled.
        // The last lets work posted at the end of the load reach the list.
        ShadowLooper.idleMainLooper();
        waitUntil("the day's diary", () -> !DiaryFragmentV2.loadingDiary);
        ShadowLooper.idleMainLooper();
    }

    ListView list() {
        return (ListView) main.findViewById(R.id.lv_diary_entries);
    }

    DiaryEntry row(int i) {
        // Group headers are DiaryEntry items too, so indexes count them.
        return (DiaryEntry) list().getAdapter().getItem(i);
    }

    List<JSONObject> serverEntries() {
        return new ArrayList<>(server.store().user("demo@example.com").entries.values());
    }

    /**
     * Measure 0 with a weight in grams, saved through the server and not through the open screen,
     * so an open diary shows it only after a reload.
     */
    static Serving serving(Day day, int foodId, double grams, int order) throws Exception {
        Serving s = new Serving();
        s.setFoodId(foodId);
        s.setMeasureId(0);
        s.setGrams(grams);
        s.setDay(day);
        s.setOrder(order);
        FenrovoQuery.addServing(s);
        return s;
    }

    /**
     * Activity 1 for 30 minutes at -120 kcal, burned calories being negative. Source "Google Fit"
     * marks an imported entry; null marks one entered by hand.
     */
    static Exercise exercise(Day day, String source, int order) throws Exception {
        Exercise walk = new Exercise();
        walk.setActivityId(1);
        walk.setAmount(30);
        walk.setCalories(-120);
        walk.setDay(day);
        walk.setOrder(order);
        walk.setSource(source);
        FenrovoQuery.addExercise(walk);
        return walk;
    }

    /** A half swipe of the row to the left (options) or the right (delete). */
    void swipe(int position, boolean options) {
        // setSelection scrolls the row into view, and the child index subtracts the first visible
        // position because the list holds views only for visible rows. With a 480 px wide list the
        // touch starts at x 240. It then moves to 120.5 and 1 for options, or to 359.5 and 479 for
        // delete.
        boolean right = !options;
        ListView list = list();
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() / 2f;
        float to = right ? list.getWidth() - 1 : 1;
        // All events share the down time t and step 10 ms apart, so the list reads them as one
        // gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x + to) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, to, y, 0));
        ShadowLooper.idleMainLooper();
    }

    static void tap(View view) {
        // A DOWN and UP at the centre, 50 ms apart, go through the view's own touch handling,
        // whereas performClick only calls its click listener. The settings switches are driven
        // this way.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    DiaryItemDialog latestItemDialog() {
        // The dialog opened by the last swipe or gear click.
        return (DiaryItemDialog) ShadowDialog.getLatestDialog();
    }

    void clickMenuItem(int id) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never shown; its click listener is called directly with the item found by
        // id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theDayShowsItsEntriesAndMovesBetweenDays() throws Exception {
        // Orders 1 and 2 fix which row comes first.
        serving(today, 1001, 182, 1);
        exercise(today, null, 2);

        openDiary();
        assertEquals(2, list().getAdapter().getCount());
        assertTrue(row(0) instanceof Serving);
        assertTrue(row(1) instanceof Exercise);

        TextView date = (TextView) main.findViewById(R.id.tvDate);
        String todayLabel = date.getText().toString();
        // The next day has no entries, and the date label must change.
        main.findViewById(R.id.ivCalNext).performClick();
        waitLoaded();
        assertFalse(todayLabel.equals(date.getText().toString()));
        assertEquals(0, list().getAdapter().getCount());

        // Going back reloads the same two rows.
        main.findViewById(R.id.ivCalPrev).performClick();
        waitLoaded();
        assertEquals(todayLabel, date.getText().toString());
        assertEquals(2, list().getAdapter().getCount());

        // The date label opens a DatePickerDialog. Picking two days ahead and confirming makes
        // that day the application's current day, and it loads empty.
        date.performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar next = java.util.Calendar.getInstance();
        next.add(java.util.Calendar.DATE, 2);
        picker.updateDate(next.get(java.util.Calendar.YEAR), next.get(java.util.Calendar.MONTH), next.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitLoaded();
        // The Day built from the picked date must equal the one the application now holds.
        assertEquals(new Day(next.getTime()), com.fenrovo.android.FenrovoApplication.getCurDay());
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void theDayMenuCopiesDaysPastesAndDeletesAll() throws Exception {
        serving(today, 1001, 182, 1);
        openDiary();
        main.findViewById(R.id.ivCalNext).performClick();
        waitLoaded();
        main.findViewById(R.id.more_button).performClick();
        // Copies the previous day, today with its one serving, into tomorrow, which then shows one
        // row.
        clickMenuItem(R.id.copyPrevDayButton);
        waitUntil("the copied day", () -> list().getAdapter().getCount() == 1);

        main.findViewById(R.id.more_button).performClick();
        // Copies the current day, tomorrow, then moves to the day after. Once something is copied,
        // the paste item is visible there.
        clickMenuItem(R.id.moreCopyCurrentDay);
        main.findViewById(R.id.ivCalNext).performClick();
        waitLoaded();
        main.findViewById(R.id.more_button).performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.morePaste).isVisible());
        clickMenuItem(R.id.morePaste);
        waitUntil("the pasted day", () -> list().getAdapter().getCount() == 1);
        // Three entries: today's original, tomorrow's copy and the pasted one.
        assertEquals(3, serverEntries().size());

        main.findViewById(R.id.more_button).performClick();
        // Delete all asks for confirmation. After the positive button, the day after tomorrow is
        // empty and the server keeps the other two.
        clickMenuItem(R.id.deleteAllMore);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the emptied day", () -> list().getAdapter().getCount() == 0);
        assertEquals(2, serverEntries().size());
    }

    @Test
    public void aLoadThatFailsDoesNotBlockTheNext() throws Exception {
        serving(today, 1001, 182, 1);
        openDiary();
        String url = System.getProperty("fenrovo.server");
        // Port 1 on the loopback address cannot be reached, so loading the next day fails; the
        // address is restored in finally.
        System.setProperty("fenrovo.server", "http://127.0.0.1:1/");
        try {
            main.findViewById(R.id.ivCalNext).performClick();
            waitLoaded();
        } finally {
            System.setProperty("fenrovo.server", url);
        }
        // The failure leaves an alert, dismissed before moving on.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The load after the failure must run and bring back today's serving. This shows the
        // failure released the loading flag.
        main.findViewById(R.id.ivCalPrev).performClick();
        waitLoaded();
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void theSummaryPagesShowTheDay() throws Exception {
        serving(today, 1001, 182, 1);
        openDiary();
        // 182 g of food 1001 gives 94.6 kcal, rounded to 95 in the total and shown with one
        // decimal in the macro label.
        assertEquals("95", ((TextView) main.findViewById(R.id.tvConsumedTotal)).getText().toString());
        String energy = ((TextView) main.findViewById(R.id.tvMacroEnergy)).getText().toString();
        assertEquals("Energy: 94.6 kcal", energy);
        android.view.ViewGroup pager = (android.view.ViewGroup) main.findViewById(R.id.diary_summary_pager);
        // Passes once the highlighted-target page has put at least one view into its first child.
        boolean highlighted = false;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i) instanceof com.fenrovo.android.widget.HighlightedTargetSummaryDisplay)
                highlighted = ((android.view.ViewGroup) ((android.view.ViewGroup) pager.getChildAt(i)).getChildAt(0)).getChildCount() > 0;
        assertTrue(highlighted);

        // Tapping the carbs bar opens a popup window with the carb share.
        main.findViewById(R.id.rltCarbs).performClick();
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Carbohydrates", ((TextView) popup.findViewById(R.id.tvName)).getText().toString());
        assertEquals("106%", ((TextView) popup.findViewById(R.id.tvPercent)).getText().toString());

        // A day of 1000 kcal, a quarter of them from carbs, with 14 g of alcohol (10 %).
        JSONObject consumed = new JSONObject(), burned = new JSONObject();
        // Every key starts at 0, so only the values put next differ from an empty day.
        for (String key : new String[] {"total", "fat_kcal", "protein_percent", "carbs_percent", "fat_percent", "deficit_percent",
                "alcohol_kcal", "alcohol_percent", "carbs_kcal", "deficit_kcal", "protein_kcal", "protein_g", "alcohol_g", "fat_g", "carbs_g"})
            consumed.put(key, 0);
        for (String key : new String[] {"total", "surplus_percent", "surplus_kcal", "activity_percent", "exercise_percent",
                "exercise_kcal", "bmr_kcal", "activity_kcal", "bmr_percent"})
            burned.put(key, 0);
        // Carbs 250 / 1000 = 25 %. Alcohol 14 g × 7 kcal/g = 98 kcal, 98 / 1000 = 9.8 %, given as
        // 10.
        consumed.put("total", 1000).put("carbs_kcal", 250).put("carbs_percent", 25)
                .put("alcohol_g", 14).put("alcohol_kcal", 98).put("alcohol_percent", 10);
        com.fenrovo.android.model.Diary day = new com.fenrovo.android.model.Diary();
        day.setSummary(new com.fenrovo.android.model.Summary(new JSONObject().put("consumed", consumed).put("burned", burned)
                .put("macros", new JSONObject()).put("targets_percent", 0)));
        // updateUI is fed the hand-made Diary directly, without the server.
        diary.updateUI(day);
        ShadowLooper.idleMainLooper();
        // The carbs bar's layout weight becomes 0.25, matching both 250 / 1000 kcal and 25 %.
        assertEquals(0.25f, ((android.widget.LinearLayout.LayoutParams) main.findViewById(R.id.rltCarbs).getLayoutParams()).weight, 0.001);
        main.findViewById(R.id.rltCarbs).performClick();
        popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("25%", ((TextView) popup.findViewById(R.id.tvPercent)).getText().toString());
        // The pie chart takes its 14 g of alcohol from the summary.
        assertEquals(14, ((com.fenrovo.android.widget.TotalMacroPieChart) main.findViewById(R.id.calorieSummaryMacro)).getAlcoholGrams(), 0);
    }

    @Test
    public void markingTheDayCompleteAndReopeningIt() throws Exception {
        openDiary();
        main.findViewById(R.id.more_button).performClick();
        // The day menu marks the day complete; the store keeps the flag per day under the day's
        // string form.
        clickMenuItem(R.id.completedButton);
        waitUntil("the day completed", () -> com.fenrovo.android.FenrovoApplication.getDiary().getCompleted());
        assertTrue(server.store().user("demo@example.com").days.get(today.toString()).optBoolean("complete"));

        // Adding to a completed day asks first. Confirming reopens the day on the server and then
        // opens the add menu.
        main.findViewById(R.id.add_item_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("marked as complete"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the add menu", () -> main.getSupportFragmentManager().findFragmentByTag("ADD_ITEM") != null);
        assertFalse(server.store().user("demo@example.com").days.get(today.toString()).optBoolean("complete"));
    }

    @Test
    public void entriesAreCopiedPastedDeletedAndReordered() throws Exception {
        serving(today, 1001, 182, 1);
        serving(today, 1002, 118, 2);
        openDiary();

        // Options on row 0, food 1001, copy it into the fragment's copy buffer.
        swipe(0, true);
        DiaryItemDialog actions = latestItemDialog();
        actions.findViewById(R.id.copyLayout).performClick();
        waitLoaded();
        assertEquals(1, diary.getCopyBuffer().size());

        // Options on row 1 paste the buffer, and the copy of 1001 becomes the third row, after
        // 1002.
        swipe(1, true);
        latestItemDialog().findViewById(R.id.pasteLayout).performClick();
        waitUntil("the pasted entry", () -> list().getAdapter().getCount() == 3);
        assertEquals(3, serverEntries().size());
        assertEquals(1001, ((Serving) row(2)).getFoodId());

        // Swiping row 0 to the right deletes the original 1001. That leaves 1002 first and the
        // pasted 1001 second, with two entries on the server.
        swipe(0, false);
        waitUntil("the deleted entry", () -> list().getAdapter().getCount() == 2);
        assertEquals(2, serverEntries().size());
        assertEquals(1002, ((Serving) row(0)).getFoodId());

        // A drag drops the first row below the second; one past the end stands for the last row.
        java.lang.reflect.Field dropField = com.mobeta.android.dslv.DragSortListView.class.getDeclaredField("mDropListener");
        // mDropListener is a private field of DragSortListView, so it is read by reflection and
        // called as a finished drag would call it.
        dropField.setAccessible(true);
        com.mobeta.android.dslv.DragSortListView.DropListener drop = (com.mobeta.android.dslv.DragSortListView.DropListener) dropField.get(list());
        // drop(0, 1) moves 1002 below 1001. The list changes at once; the server orders become
        // 1001 = 1 and 1002 = 2 once saved.
        drop.drop(0, 1);
        assertEquals(1001, ((Serving) row(0)).getFoodId());
        waitUntil("the new order", () -> orderOf(1001) == 1 && orderOf(1002) == 2);
        // drop(2, 0), with 2 one past the last index, moves the last row, 1002, back to the top.
        drop.drop(2, 0);
        assertEquals(1002, ((Serving) row(0)).getFoodId());
        waitUntil("the new order", () -> orderOf(1002) == 1 && orderOf(1001) == 2);
    }

    /**
     * The first server entry with that food id gives its order, or -1 if none has it. After the
     * delete each food id occurs once, so the match is unique.
     */
    int orderOf(int foodId) {
        for (JSONObject entry : serverEntries())
            if (entry.optInt("foodId") == foodId)
                return entry.optInt("order");
        return -1;
    }

    @Test
    public void aRecipeIsExplodedIntoItsIngredients() throws Exception {
        // A recipe of 180 g of food 1001 and 120 g of food 1002, with one "bowl" measure of 300 g.
        JSONObject recipe = new JSONObject().put("name", "Fruit salad").put("category", 9)
                .put("measures", new org.json.JSONArray().put(new JSONObject().put("id", 0).put("name", "bowl").put("value", 1).put("amount", 300).put("type", "Recipe")))
                .put("nutrients", new org.json.JSONArray())
                .put("ingredients", new org.json.JSONArray()
                        .put(new JSONObject().put("foodId", 1001).put("measureId", 0).put("grams", 180))
                        .put(new JSONObject().put("foodId", 1002).put("measureId", 0).put("grams", 120)));
        // add_food returns the new food's id, which becomes the serving's food.
        int id = FenrovoQuery.apiV2("add_food", new JSONObject().put("data", recipe)).getInt("id");
        // 150 g is half the 300 g recipe, so exploding yields 180 × 0.5 = 90 g and 120 × 0.5 = 60
        // g.
        serving(today, id, 150, 1);
        openDiary();

        swipe(0, true);
        // Exploding replaces the recipe row with one serving per ingredient.
        latestItemDialog().findViewById(R.id.explodeLayout).performClick();
        waitUntil("the ingredients", () -> list().getAdapter().getCount() == 2);
        assertEquals(1001, ((Serving) row(0)).getFoodId());
        assertEquals(90, ((Serving) row(0)).getGrams(), 0.01);
        assertEquals(1002, ((Serving) row(1)).getFoodId());
        assertEquals(60, ((Serving) row(1)).getGrams(), 0.01);
    }

    @Test
    public void aMultiSelectionIsCopiedWithoutItsGoogleFitEntries() throws Exception {
        serving(today, 1001, 182, 1);
        // One serving and one exercise imported from Google Fit.
        exercise(today, "Google Fit", 2);
        openDiary();

        main.findViewById(R.id.more_button).performClick();
        clickMenuItem(R.id.multiselectMode);
        // getView with a null convertView builds a fresh row view for each of positions 0 and 1,
        // and clicking its select background selects that entry.
        for (int i = 0; i < 2; i++)
            list().getAdapter().getView(i, null, list()).findViewById(R.id.white_bg_select).performClick();
        // The gear acts on the whole selection. Its copy keeps only the serving, leaving out the
        // Google Fit exercise, and afterwards multi-select mode ends.
        main.findViewById(R.id.multiSelectGear).performClick();
        latestItemDialog().findViewById(R.id.copyLayout).performClick();
        assertEquals(1, diary.getCopyBuffer().size());
        assertTrue(diary.getCopyBuffer().get(0) instanceof Serving);
        waitLoaded();
        assertFalse(diary.inMultiSelectMode());
    }

    /**
     * Turns gold on and writes any extra prefs given as key, value pairs, then logs in so the
     * session sees them. An odd count of arguments throws ArrayIndexOutOfBoundsException.
     */
    void gold(String... prefs) throws Exception {
        Store.User demo = server.store().user("demo@example.com");
        demo.prefs.put("gold", "true");
        for (int i = 0; i < prefs.length; i += 2)
            demo.prefs.put(prefs[i], prefs[i + 1]);
        logIn("demo@example.com", "demo1234");
    }

    AddItemDialogFragment openAddMenu() throws InterruptedException {
        main.findViewById(R.id.add_item_button).performClick();
        // The add menu is a dialog fragment tagged ADD_ITEM, attached after the click returns.
        waitUntil("the add menu", () -> main.getSupportFragmentManager().findFragmentByTag("ADD_ITEM") != null);
        return (AddItemDialogFragment) main.getSupportFragmentManager().findFragmentByTag("ADD_ITEM");
    }

    void selectTab(int id, String tag) throws InterruptedException {
        // Checking a bottom navigation item switches tabs. The tab's fragment, found by tag, must
        // be resumed before its views are used.
        main.getBottomNavigationViewController().checkItem(id, true);
        waitUntil(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
    }

    @Test
    public void theAddMenuStartsEachAddScreenAndGatesSuggestions() throws Exception {
        openDiary();
        openAddMenu().getDialog().findViewById(R.id.menu_add_food).performClick();
        ShadowLooper.idleMainLooper();
        // Food opens ServingsActivity for a result, with request code 10 and today as "day".
        org.robolectric.shadows.ShadowActivity.IntentForResult food = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ServingsActivity.class.getName(), food.intent.getComponent().getClassName());
        assertEquals(10, food.requestCode);
        assertEquals(today, food.intent.getParcelableExtra("day"));
        // The food screen adds a serving and returns: the diary reloads.
        serving(today, 1001, 182, 1);
        // Returning RESULT_OK with returned_from 10 makes the diary reload and pick up the serving
        // added through the server.
        shadowOf(main).receiveResult(food.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("returned_from", 10));
        waitUntil("the reloaded day", () -> list().getAdapter().getCount() == 1);

        openAddMenu().getDialog().findViewById(R.id.menu_add_exercise).performClick();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.IntentForResult exercise = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivitiesActivity.class.getName(), exercise.intent.getComponent().getClassName());
        // Exercise opens ActivitiesActivity with request code 11.
        assertEquals(11, exercise.requestCode);

        // Without gold, the suggestion item opens the gold gate.
        openAddMenu().getDialog().findViewById(R.id.menu_suggest).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("gold_gate"));

        // A client whose nutrient information is hidden gets help in place of suggestions.
        com.fenrovo.android.FenrovoApplication.get().getCurrentUser().setNutrientInformationHidden(true);
        // The item's label changes to GET HELP. The tap puts HelpFragment in the tab container
        // under the tag of the tab the menu came from, here Diary.
        android.app.Dialog menu = openAddMenu().getDialog();
        assertEquals("GET HELP", ((TextView) menu.findViewById(R.id.menu_suggest_text)).getText().toString());
        menu.findViewById(R.id.menu_suggest).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v4.app.Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(shown instanceof HelpFragment);
        assertEquals("Diary", shown.getTag());
    }

    @Test
    public void goldSuggestionsOpenOnTheTabTheMenuWasOpenedFrom() throws Exception {
        gold();
        openDiary();
        // From the Profile tab, a gold user's suggestion tap puts SuggestFoodsFragment in the tab
        // container, tagged Profile.
        selectTab(R.id.menu_profile, "Profile");
        openAddMenu().getDialog().findViewById(R.id.menu_suggest).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v4.app.Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(shown instanceof SuggestFoodsFragment);
        assertEquals("Profile", shown.getTag());
    }

    @Test
    public void goldMealGroupsShowHeadersAndMakeRecipesAndTheirSettingsAreSaved() throws Exception {
        // Group prefs are written before the login so the session sees them.
        gold("DG_ON", "true", "DG03ON", "false");
        // DiaryGroup.toOrder(group, position) places two servings in group 1 and one in group 3.
        serving(today, 1001, 182, DiaryGroup.toOrder(1, 1));
        serving(today, 1002, 118, DiaryGroup.toOrder(1, 2));
        serving(today, 1003, 131, DiaryGroup.toOrder(3, 1));
        openDiary();
        // Groups 0, 1, 3 and 4 are on (the user named the first four), group 2 is off.
        assertEquals("Breakfast", row(0).getDescription());
        assertEquals("Lunch", row(1).getDescription());
        assertEquals(1001, ((Serving) row(2)).getFoodId());
        assertEquals(1002, ((Serving) row(3)).getFoodId());
        assertEquals("Snacks", row(4).getDescription());
        assertEquals(1003, ((Serving) row(5)).getFoodId());
        // Seven rows in all: the three headers and three servings checked above, plus one more
        // row.
        assertEquals(7, list().getAdapter().getCount());

        // Row 1 is the Lunch header. Its options build a recipe from the group's two servings and
        // start AddRecipeActivityV2 with them.
        swipe(1, true);
        latestItemDialog().findViewById(R.id.recipeFromGroupLayout).performClick();
        Intent recipe = shadowOf(main).getNextStartedActivity();
        assertEquals(com.fenrovo.android.activities.AddRecipeActivityV2.class.getName(), recipe.getComponent().getClassName());
        assertEquals(2, recipe.getParcelableArrayListExtra("ingredientServings").size());

        // Row 4, the Snacks header, opens SummaryActivity with the group's name.
        swipe(4, true);
        latestItemDialog().findViewById(R.id.showNutritionSummaryLayout).performClick();
        Intent summary = shadowOf(main).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals("Snacks", summary.getStringExtra("groupName"));

        selectTab(R.id.menu_profile, "Profile");
        main.findViewById(R.id.profile_layout_edit_diary_groups).performClick();
        // The settings view appears only after the click is handled, so the test waits for the
        // switch to exist.
        waitUntil("the group settings", () -> main.findViewById(R.id.show_calorie_totals) != null);
        // never set, the switch shows the totals on, as the diary does
        assertTrue(((com.rey.material.widget.Switch) main.findViewById(R.id.show_calorie_totals)).isChecked());
        // The tap turns totals off, saved on the server as DG_KCAL "false".
        tap(main.findViewById(R.id.show_calorie_totals));
        waitUntil("the saved setting", () -> "false".equals(server.store().user("demo@example.com").prefs.get("DG_KCAL")));
        // The rows of groups 1 to 8 follow the first three children, each with a divider.
        android.view.ViewGroup lunchRow = (android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.layout_diary_group_container)).getChildAt(3 + 2);
        // 3 + 2 = child 5: the row of group 1 sits at 3 and its divider at 4, so child 5 is the
        // row of group 2, which writes DG02. In that row, child 1 is the name field and child 3
        // the on/off switch.
        android.widget.EditText lunchName = (android.widget.EditText) lunchRow.getChildAt(1);
        lunchName.setText("Midday");
        // The name is saved when the field loses focus, so the listener is called directly with
        // hasFocus false.
        lunchName.getOnFocusChangeListener().onFocusChange(lunchName, false);
        waitUntil("the group name", () -> "Midday".equals(server.store().user("demo@example.com").prefs.get("DG02")));
        tap(lunchRow.getChildAt(3));
        waitUntil("the group switch", () -> "false".equals(server.store().user("demo@example.com").prefs.get("DG02ON")));
    }

    @Test
    public void groupSettingsAreGoldOnly() throws Exception {
        openDiary();
        selectTab(R.id.menu_profile, "Profile");
        main.findViewById(R.id.profile_layout_edit_diary_groups).performClick();
        waitUntil("the group settings", () -> main.findViewById(R.id.show_diary_groups_switch) != null);
        // Without gold, the tap opens the gold gate and DG_ON is never written.
        tap(main.findViewById(R.id.show_diary_groups_switch));
        waitUntil("the gold gate", () -> main.getSupportFragmentManager().findFragmentByTag("gold_gate") != null);
        assertNull(server.store().user("demo@example.com").prefs.get("DG_ON"));
    }

    @Test
    public void serverMessagesReloadTheDayAndKeepPopupsAndValidation() throws Exception {
        // The message poll uses the stored session, so it is kept before the diary opens.
        keepSession();
        openDiary();
        // Added after the diary has loaded, so only the reload that DATA_CHANGED triggers shows
        // it.
        serving(today, 1001, 182, 1);
        Store.User demo = server.store().user("demo@example.com");
        // Queues three messages for the user: a data change, a popup with its payload and a
        // validated e-mail.
        server.store().notify(demo, "", "DATA_CHANGED", null);
        server.store().notify(demo, "", "POPUP", popup("OURA"));
        server.store().notify(demo, "", "VALIDATED_EMAIL", null);
        // Messages arrive through a poll, so the wait allows 20 seconds instead of 10.
        waitUntil("the reload after the message", 20, () -> list().getAdapter().getCount() == 1);
        // The e-mail flag and the popup payload land in shared preferences under the message
        // names.
        assertEquals("true", com.fenrovo.android.utils.SharePref.getString(main, "VALIDATED_EMAIL", "false"));
        assertEquals(popup("OURA"), com.fenrovo.android.utils.SharePref.getString(main, "POPUP", "false"));
    }

    static String popup(String type) throws Exception {
        // Zero delay, experiment id 7 and action 3. The same type always gives the same string, so
        // it can be compared with what was stored.
        return new JSONObject().put("millisecondDelay", 0).put("type", type).put("userExperimentId", 7).put("action", 3).toString();
    }

    void clickPopupLink() {
        // The popup is a dialog fragment tagged POPUP, and its link text is what the user taps.
        android.support.v4.app.DialogFragment popup = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("POPUP");
        popup.getDialog().findViewById(R.id.linkText).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void popupsOpenTheirScreensOncePerKindAreTrackedAndTheAffiliateOneNeedsAds() throws Exception {
        gold();
        openDiary();
        android.support.v4.app.FragmentManager fm = main.getSupportFragmentManager();
        // The first kind is shown, and its link starts DeviceActivity.
        com.fenrovo.android.dialogs.PopupDialog.showPopupIfApplicable(new com.fenrovo.android.model.PopupHolder(popup("OURA")), main, fm);
        ShadowLooper.idleMainLooper();
        clickPopupLink();
        assertEquals(com.fenrovo.android.activities.DeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Store.User demo = server.store().user("demo@example.com");
        // Both a view and a click are reported as marketing actions carrying the payload's
        // experiment id 7.
        waitUntil("the tracked popup", () -> demo.marketingActions.toString().contains("\"viewed\"")
                && demo.marketingActions.toString().contains("\"clicked\""));
        assertEquals(7, demo.marketingActions.get(0).optInt("userExperimentId"));
        // The same kind shown a second time adds no dialog.
        com.fenrovo.android.dialogs.PopupDialog.showPopupIfApplicable(new com.fenrovo.android.model.PopupHolder(popup("OURA")), main, fm);
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag("POPUP"));

        // A second, different kind adds no dialog for this gold user.
        com.fenrovo.android.dialogs.PopupDialog.showPopupIfApplicable(new com.fenrovo.android.model.PopupHolder(popup("QARDIO")), main, fm);
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag("POPUP"));

        // TIMESTAMP shows, its link starts GoldActivity and the popup closes; TIMESTAMP_GOLD
        // afterwards adds no dialog.
        com.fenrovo.android.dialogs.PopupDialog.showPopupIfApplicable(new com.fenrovo.android.model.PopupHolder(popup("TIMESTAMP")), main, fm);
        ShadowLooper.idleMainLooper();
        clickPopupLink();
        assertEquals(com.fenrovo.android.activities.GoldActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(fm.findFragmentByTag("POPUP"));
        com.fenrovo.android.dialogs.PopupDialog.showPopupIfApplicable(new com.fenrovo.android.model.PopupHolder(popup("TIMESTAMP_GOLD")), main, fm);
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag("POPUP"));
    }

    static long at(Day day, int hour, int minute) {
        // Only hour and minute are set; the other fields come from day.toDate().
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(day.toDate());
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    static List<DataPoint> fit(DataType type, Day day) {
        // Reads one data type over the day from 00:00 to 23:59 and returns the points of the
        // reply's first data set.
        HistoryClient history = Fitness.getHistoryClient(null, GoogleSignIn.getLastSignedInAccount(null));
        DataReadResponse read = history.readData(new DataReadRequest.Builder().read(type)
                .setTimeRange(at(day, 0, 0), at(day, 23, 59), TimeUnit.MILLISECONDS).build()).getResult();
        return read.getDataSets().get(0).getDataPoints();
    }

    @Test
    public void googleFitSyncImportsWorkoutsAndWeightAndExportsTheDay() throws Exception {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(today.toDate());
        c.add(java.util.Calendar.DATE, -1);
        Day yesterday = new Day(c.getTime());
        // Yesterday gets a serving, an exercise and a weight of 70 for the sync to send to Google
        // Fit.
        serving(yesterday, 1001, 182, 1);
        exercise(yesterday, null, 2);
        Biometric weight = new Biometric();
        weight.setMetricId(1);
        weight.setUnitId(1);
        weight.setAmount(70);
        weight.setDay(yesterday);
        weight.setOrder(3);
        FenrovoQuery.addBiometric(weight);

        // Location and body-sensor permissions are granted before connecting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.BODY_SENSORS);
        openDiary();
        selectTab(R.id.menu_profile, "Profile");
        main.findViewById(R.id.profile_layout_connect_googlefit).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // Connecting starts an account sign-in for a result, request code 74. Answering with the
        // account name connects the user.
        assertEquals(74, signIn.requestCode);
        shadowOf(main).receiveResult(signIn.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "demo@example.com"));
        assertTrue(com.fenrovo.android.FenrovoApplication.get().getCurrentUser().isConnectedToGoogleFit());

        // What the user's other apps wrote to Google Fit yesterday.
        DataSource source = new DataSource.Builder().setAppPackageName("fit.example").setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                .setType(DataSource.TYPE_RAW).build();
        // Three activity segments: running 9:00–9:30, "Daily Activity" 12:00–13:00 and in_vehicle
        // 17:00–17:40. They burn 300, 200 and 40 kcal over the same intervals, and a 69.5 kg
        // weight is recorded at 7:00.
        DataSet run = DataSet.create(source);
        DataPoint segment = DataPoint.create(source).setTimeInterval(at(yesterday, 9, 0), at(yesterday, 9, 30), TimeUnit.MILLISECONDS);
        segment.getValue(Field.FIELD_ACTIVITY).setActivity("running");
        run.add(segment);
        DataPoint daily = DataPoint.create(source).setTimeInterval(at(yesterday, 12, 0), at(yesterday, 13, 0), TimeUnit.MILLISECONDS);
        daily.getValue(Field.FIELD_ACTIVITY).setActivity("Daily Activity");
        run.add(daily);
        DataPoint drive = DataPoint.create(source).setTimeInterval(at(yesterday, 17, 0), at(yesterday, 17, 40), TimeUnit.MILLISECONDS);
        drive.getValue(Field.FIELD_ACTIVITY).setActivity("in_vehicle");
        run.add(drive);
        DataSource burned = new DataSource.Builder().setAppPackageName("fit.example").setDataType(DataType.TYPE_CALORIES_EXPENDED)
                .setType(DataSource.TYPE_RAW).build();
        DataSet kcal = DataSet.create(burned);
        kcal.add(DataPoint.create(burned).setTimeInterval(at(yesterday, 9, 0), at(yesterday, 9, 30), TimeUnit.MILLISECONDS).setFloatValues(300));
        kcal.add(DataPoint.create(burned).setTimeInterval(at(yesterday, 12, 0), at(yesterday, 13, 0), TimeUnit.MILLISECONDS).setFloatValues(200));
        kcal.add(DataPoint.create(burned).setTimeInterval(at(yesterday, 17, 0), at(yesterday, 17, 40), TimeUnit.MILLISECONDS).setFloatValues(40));
        DataSource scale = new DataSource.Builder().setAppPackageName("fit.example").setDataType(DataType.TYPE_WEIGHT)
                .setType(DataSource.TYPE_RAW).build();
        DataSet weighed = DataSet.create(scale);
        weighed.add(DataPoint.create(scale).setTimeInterval(at(yesterday, 7, 0), at(yesterday, 7, 0), TimeUnit.MILLISECONDS).setFloatValues(69.5f));
        // Inserted as another app would write them, before the diary syncs.
        HistoryClient history = Fitness.getHistoryClient(main, GoogleSignIn.getLastSignedInAccount(main));
        history.insertData(run);
        history.insertData(kcal);
        history.insertData(weighed);

        selectTab(R.id.menu_diary, "Diary");
        diary = main.getDiaryFragment();
        waitLoaded();
        // Opening yesterday syncs it. Its three own rows plus the running workout, the daily
        // activity and the weight make six.
        main.findViewById(R.id.ivCalPrev).performClick();
        waitUntil("the imported entries", () -> list().getAdapter().getCount() == 6);

        List<JSONObject> imported = new ArrayList<>();
        JSONObject dailyEntry = null;
        // The daily-activity entry is told apart by name. The other Google Fit entries are the
        // running workout and the weight.
        for (JSONObject entry : serverEntries())
            if ("Daily Activity (Google Fit)".equals(entry.optString("name")))
                dailyEntry = entry;
            else if ("Google Fit".equals(entry.optString("source")))
                imported.add(entry);
        assertEquals(2, imported.size());
        // the drive's calories are added to the day's activity
        assertEquals(-240, dailyEntry.getDouble("calories"), 0.5);
        // Only the workout has minutes, which tells it apart from the weight entry.
        JSONObject workout = imported.get(0).has("minutes") ? imported.get(0) : imported.get(1);
        JSONObject scaleEntry = workout == imported.get(0) ? imported.get(1) : imported.get(0);
        assertEquals("running (Google Fit)", workout.getString("name"));
        assertEquals(30, workout.getDouble("minutes"), 0);
        assertEquals(-300, workout.getDouble("calories"), 0.5);
        assertEquals(69.5, scaleEntry.getDouble("amount"), 0.01);

        // The export writes one nutrition point with yesterday's 94.6 kcal, the 70 kg weight and
        // the exercise's 120 kcal as a positive calories-expended value.
        List<DataPoint> nutrition = fit(DataType.TYPE_NUTRITION, yesterday);
        assertEquals(1, nutrition.size());
        assertTrue(nutrition.get(0).getValue(Field.FIELD_NUTRIENTS).toString().contains("calories=94.6"));
        boolean exportedWeight = false;
        for (DataPoint point : fit(DataType.TYPE_WEIGHT, yesterday))
            exportedWeight |= point.getValue(Field.FIELD_WEIGHT).asFloat() == 70f;
        assertTrue(exportedWeight);
        boolean exportedExercise = false;
        for (DataPoint point : fit(DataType.TYPE_CALORIES_EXPENDED, yesterday))
            exportedExercise |= point.getValue(Field.FIELD_CALORIES).asFloat() == 120f;
        assertTrue(exportedExercise);
    }
}
