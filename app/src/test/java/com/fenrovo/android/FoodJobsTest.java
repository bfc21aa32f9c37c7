/*
 * Drives the app's food screens end to end under Robolectric against the server held by
 * ServerTestBase, then checks what that server stored. Each test builds activities from intents
 * shaped like the ones the app sends itself. It taps views and answers started activities, camera
 * captures and permission requests by hand through Robolectric shadows. Because results arrive
 * asynchronously, waitFor polls with the main looper idled until a condition holds. The helpers
 * onlyServing and upload then read the demo user's entries and the server's upload list. The
 * server is reached from static code, so its store is shared by every test, and
 * goldShowsTheBalanceMeters puts its pref back afterwards.
 */
package com.fenrovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.fenrovo.android.activities.EditTargetActivity;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.NewFoodActivity;
import com.fenrovo.android.activities.SummaryActivity;
import com.fenrovo.android.dialogs.UploadLabelDialog;
import com.fenrovo.android.fragments.FoodSearchFragment;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.Measure;
import com.fenrovo.android.model.SearchHit;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.model.Target;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrovo.android.activities.ServingsActivity;
import com.fenrovo.android.model.Day;
import com.fenrovo.server.Store;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The food jobs of the native app, each started the way the app starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FoodJobsTest extends ServerTestBase {

    /**
     * The server's record of the demo user; assertions read its entries, prefs and favourites
     * directly instead of asking the app.
     */
    private Store.User demo;

    /**
     * Runs before each test: it fetches the record and logs the app in, so every screen opened
     * afterwards talks to the server as this user.
     */
    @Before
    public void logInDemo() throws Exception {
        // Fetched before logging in, so the record is available even to a test that never touches
        // the login result.
        demo = server.store().user("demo@example.com");
        logIn("demo@example.com", "demo1234");
    }

    /**
     * Polls every 20 ms for at most 10 s of wall time. It drains the main looper before each
     * check, so posted callbacks and UI updates from finished requests run before the condition is
     * read. On timeout it fails with an AssertionError that names what was awaited.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Without idling, results posted back to the main thread would never be delivered in a
            // Robolectric test, and the condition could never become true.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Searches the food search screen for a single hit, opens it and adds that amount of its default measure. */
    static void searchAndAdd(ServingsActivity activity, String query, String amount) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.searchBox)).setText(query);
        // Precondition: the query must yield exactly one hit; any other count keeps the wait false
        // until it times out.
        ListView results = activity.findViewById(R.id.resultList);
        waitFor("search results", () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        // Clicks row 0 through the list's own click path, with no row view, as a user tap on the
        // single hit would.
        results.performItemClick(null, 0, 0);
        // The amount box exists only once the add serving screen is shown, so its presence marks
        // that the click has been handled.
        waitFor("the add serving screen", () -> activity.findViewById(R.id.amountBox) != null);
        ((EditText) activity.findViewById(R.id.amountBox)).setText(amount);
        activity.findViewById(R.id.addButton).performClick();
        // The add finishes the activity, so isFinishing turning true means the save went through
        // and a result was set.
        waitFor("the serving added", activity::isFinishing);
    }

    /**
     * Returns the last entry of type "Serving" met while iterating the demo user's entries, or
     * null if there is none. With several servings, which one wins depends on the map's iteration
     * order.
     */
    private JSONObject onlyServing() {
        JSONObject found = null;
        for (JSONObject e : demo.entries.values()) {
            if ("Serving".equals(e.optString("type"))) {
                found = e;
            }
        }
        return found;
    }

    /**
     * Depth-first search through every fragment and its child fragments. It returns the first one
     * whose tag equals the given tag, or null. The tag must not be null, while fragments without a
     * tag are simply skipped over.
     */
    static Fragment find(FragmentManager fm, String tag) {
        for (Fragment f : fm.getFragments()) {
            // Descends into a fragment's children only when the fragment itself does not match, so
            // a parent with the tag wins over a tagged child.
            Fragment found = tag.equals(f.getTag()) ? f : find(f.getChildFragmentManager(), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the last upload whose "action" equals the given one, or null if none matches.
     */
    private static JSONObject upload(String action) {
        JSONObject found = null;
        // Loops over a copy of the server's upload list, so uploads appended while waitFor polls
        // cannot disturb the iteration.
        for (JSONObject up : new ArrayList<>(server.store().uploads)) {
            if (action.equals(up.optString("action"))) {
                found = up;
            }
        }
        return found;
    }

    @Test
    public void searchAFoodAndAddAServing() throws Exception {
        // as the "+" menu starts it (AddItemDialogFragment.addServing, request 10)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServingsActivity.class)
                .putExtra("day", Day.today()).putExtra("order", 0);
        // setup() takes the activity through create, start and resume, so its views exist when the
        // test starts typing.
        ServingsActivity activity = Robolectric.buildActivity(ServingsActivity.class, intent).setup().get();

        searchAndAdd(activity, "banana", "2");

        // The result code and the "entry" extra checked below are what the caller of request 10
        // gets back.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject saved = onlyServing();
        assertNotNull(saved);
        // Checked on the server's copy of the entry, so it proves the serving was sent, not just
        // built locally.
        assertEquals(1002, saved.getInt("foodId"));
        // two medium bananas of 118 g
        assertEquals(236, saved.getDouble("grams"), 0.01);
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("entry"));
    }

    /** The servings screen as MainActivity opens it after a scan (FromWhere 41), on the add serving screen. */
    private ServingsActivity openAddServing(int foodId) throws Exception {
        // The food id is passed without a food object, so the screen must load the food itself
        // before it shows the amount box.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServingsActivity.class)
                .putExtra("foodId", foodId).putExtra("day", Day.today()).putExtra("FromWhere", 41);
        ServingsActivity activity = Robolectric.buildActivity(ServingsActivity.class, intent).setup().get();
        // Returns only after the add serving screen is up, which is the precondition of every
        // caller's first findViewById.
        waitFor("the add serving screen", () -> activity.findViewById(R.id.amountBox) != null);
        return activity;
    }

    /** Answers the camera intent last started by the activity with a small picture at the intent's output. */
    private static void answerCamera(Activity activity, int requestCode) throws Exception {
        // Takes, and so removes, the most recent activity started for a result; it must be the
        // capture intent the photo tap sent.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Builds an 8 by 8 bitmap and compresses it to JPEG at quality 90, which is enough for the
        // app to read a real image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The app reads the picture from the output Uri it chose itself, so the bytes are
        // registered on that Uri. A fresh stream is built on each open, so repeated reads all see
        // the whole picture.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // Delivers RESULT_OK with an empty intent, as a camera that wrote to EXTRA_OUTPUT returns,
        // then idles so the app handles it before the next tap.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void foodSummaryShowsTheFoodAndEditsATarget() throws Exception {
        // Food 1001 is the apple whose preview figures and summary title are asserted below.
        ServingsActivity servings = openAddServing(1001);
        // the preview of one medium apple (182 g): kcal, net carbs, the share of calories from carbs
        assertEquals("95", ((TextView) servings.findViewById(R.id.calTotal)).getText().toString());
        assertEquals("NET CARBS : ", ((TextView) servings.findViewById(R.id.serving_summary_carb_label)).getText().toString());
        assertEquals("20.7", ((TextView) servings.findViewById(R.id.carbsLabel)).getText().toString());
        assertEquals(" 96%", ((TextView) servings.findViewById(R.id.carbPercent)).getText().toString());
        assertEquals("13 listed nutrients", ((TextView) servings.findViewById(R.id.listedNutrientsLabel)).getText().toString());
        servings.findViewById(R.id.listedNutrientsLabel).performClick();
        // The summary starts only after the tap has been processed, so the test peeks without
        // consuming until an activity appears.
        waitFor("the summary to open", () -> shadowOf(servings).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult summaryIntent = shadowOf(servings).getNextStartedActivityForResult();
        // The summary is started for a result with request code 14.
        assertEquals(14, summaryIntent.requestCode);

        // Built from the very intent servings sent, so the summary gets the same extras the app
        // would pass.
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, summaryIntent.intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Apple, raw, with skin", ((TextView) summary.findViewById(R.id.tv_food_title)).getText().toString());
        // The report issue link is visible for a regular user, and
        // reportAFoodIssueWithTwoPhotosAndAComment relies on it.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.tv_report_issue).getVisibility());
        // balance meters are gold's
        assertEquals(View.GONE, summary.findViewById(R.id.ll_nutrient_balance).getVisibility());

        TextView carbs = summary.findViewById(R.id.tvMacroCarbs);
        // The macro lines are filled in later than the title, so this waits for text before
        // comparing it.
        waitFor("the macros", () -> carbs.getText().length() > 0);
        assertEquals("Net Carbs: 20.7 g", carbs.getText().toString());

        summary.findViewById(R.id.vwCarbsTarget).performClick();
        // Each meter starts the target editor with a Target of its own nutrient id: -1205 for
        // carbs here, 208 for energy below.
        assertEquals(-1205, ((Target) shadowOf(summary).getNextStartedActivity().getParcelableExtra("target")).getNutrientId());
        summary.findViewById(R.id.vwEnergyTarget).performClick();
        // Consumed here so that receiveResult below answers exactly this editor intent.
        Intent editTarget = shadowOf(summary).getNextStartedActivity();
        assertEquals(EditTargetActivity.class.getName(), editTarget.getComponent().getClassName());
        assertEquals(208, ((Target) editTarget.getParcelableExtra("target")).getNutrientId());

        // the target editor's link to the macro settings (result 2) opens the summary settings, then the diet's
        shadowOf(summary).receiveResult(editTarget, 2, new Intent());
        // Idling lets the summary act on result code 2 before the settings view is looked up.
        ShadowLooper.idleMainLooper();
        assertNotNull(summary.findViewById(R.id.swCalorieSummary));
        // After back, the test still finds the switch, so back leaves the summary settings on
        // screen.
        summary.onBackPressed();
        ShadowLooper.idleMainLooper();
        ((com.rey.material.widget.Switch) summary.findViewById(R.id.swCalorieSummary)).setChecked(false);
        summary.findViewById(R.id.tv_save_button).performClick();
        // The settings view is torn down once the save is done, so its absence marks completion.
        waitFor("the settings saved", () -> summary.findViewById(R.id.swCalorieSummary) == null);
        // The server stores the pref as the string "false", not as a boolean.
        assertEquals("false", demo.prefs.get("cb.visible"));
    }

    @Test
    public void goldShowsTheBalanceMeters() throws Exception {
        // Prefs are read at login, so the test logs in again after setting gold.
        demo.prefs.put("gold", "true");
        try {
            logIn("demo@example.com", "demo1234");
            // Food 1106 is opened through the same tap path as the apple test, so the only
            // difference is the gold pref.
            ServingsActivity servings = openAddServing(1106);
            servings.findViewById(R.id.listedNutrientsLabel).performClick();
            waitFor("the summary to open", () -> shadowOf(servings).peekNextStartedActivityForResult() != null);
            SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class,
                    shadowOf(servings).getNextStartedActivityForResult().intent).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, summary.findViewById(R.id.ll_nutrient_balance).getVisibility());
        } finally {
            // The store is shared, so gold is switched off again even when an assertion fails, and
            // later tests see a non-gold user.
            demo.prefs.put("gold", "false");
        }
    }

    @Test
    public void aFavouriteIsFoundOnTheFavouritesTab() throws Exception {
        ServingsActivity servings = openAddServing(1003);
        // The star sends the favourite to the server; the wait checks the server's map, not the
        // icon.
        servings.findViewById(R.id.add_serving_fav_star).performClick();
        waitFor("the favourite stored", () -> demo.favourites.containsKey(1003));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServingsActivity.class)
                .putExtra("day", Day.today()).putExtra("order", 0);
        // A fresh search screen, opened the way the "+" menu opens it, must fetch favourites from
        // the server.
        ServingsActivity search = Robolectric.buildActivity(ServingsActivity.class, intent).setup().get();
        search.findViewById(R.id.favoriteTab).performClick();
        ListView results = search.findViewById(R.id.resultList);
        // Exactly one favourite row is expected; any other count times out.
        waitFor("the favourites", () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        assertEquals("Orange, raw", ((SearchHit) results.getAdapter().getItem(0)).getName());
    }

    @Test
    public void reportAFoodIssueWithTwoPhotosAndAComment() throws Exception {
        ServingsActivity servings = openAddServing(1001);
        servings.findViewById(R.id.listedNutrientsLabel).performClick();
        waitFor("the summary to open", () -> shadowOf(servings).peekNextStartedActivityForResult() != null);
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class,
                shadowOf(servings).getNextStartedActivityForResult().intent).setup().get();
        // Permissions are granted before any photo tap, so the taps go straight to the camera
        // instead of asking first.
        shadowOf(summary.getApplication()).grantPermissions(Crondroid.PICTURE_PERMISSIONS);
        ShadowLooper.idleMainLooper();

        summary.findViewById(R.id.tv_report_issue).performClick();
        ShadowLooper.idleMainLooper();
        // The report form is a dialog fragment tagged "REPORT", possibly nested, so it is found
        // with the recursive find.
        View dialog = ((DialogFragment) find(summary.getSupportFragmentManager(), "REPORT")).getView();
        dialog.findViewById(R.id.nutritionPhotoLayout).performClick();
        // Each photo tap is answered at once, because answerCamera consumes the next started
        // activity and two captures must not pile up.
        answerCamera(summary, 70);
        dialog.findViewById(R.id.packagePhotoLayout).performClick();
        answerCamera(summary, 71);
        ((EditText) dialog.findViewById(R.id.issueComment)).setText("  the fibre is too high  ");
        dialog.findViewById(R.id.upload_save).performClick();

        // The report goes up asynchronously, so the test waits for the server to record an "issue"
        // upload.
        waitFor("the report to arrive", () -> upload("issue") != null);
        JSONObject report = upload("issue");
        assertEquals("issue", report.getString("action"));
        // The food id arrives at the server as the string "1001".
        assertEquals("1001", report.getString("foodId"));
        assertEquals("the fibre is too high", report.getString("comment"));
        assertEquals(2, report.getJSONArray("photos").length());
        // An AlertDialog appearing after the upload is taken as the thank-you message.
        waitFor("the thanks", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void aScannedBarcodeOpensItsFoodOrAsksForTheLabel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServingsActivity.class)
                .putExtra("day", Day.today()).putExtra("order", 0);
        ServingsActivity activity = Robolectric.buildActivity(ServingsActivity.class, intent).setup().get();
        // With camera and storage already granted, the scan and photo taps start activities
        // without a permission prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // found: the food opens on the add serving screen with its barcode
        activity.findViewById(R.id.iv_search_by_barcode).performClick();
        // Consumed so that the second scan below can be told apart from the first.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ServingsActivity.BARCODE_SCAN_RESULT, scan.requestCode);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode", "0016000264601"));
        // A known barcode leads to the add serving screen, whose food name label appears once the
        // food has loaded.
        waitFor("the found food", () -> activity.findViewById(R.id.foodNameLabel) != null);
        assertEquals("Granola bar, oats and honey", ((TextView) activity.findViewById(R.id.foodNameLabel)).getText().toString());

        // not found: label photos, then a new food with the barcode, then the upload
        activity.onBackPressed();
        // the search screen comes back and searches its box again; taps count once that is done
        waitFor("the scanner", () -> {
            // Taps again on every poll, because earlier taps may be dropped while the screen is
            // still searching; the wait ends at the first tap that starts the scanner.
            activity.findViewById(R.id.iv_search_by_barcode).performClick();
            return shadowOf(activity).peekNextStartedActivityForResult() != null;
        });
        scan = shadowOf(activity).getNextStartedActivityForResult();
        // Barcode "777" has no food, so the app asks for label photos instead of opening a
        // serving.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode", "777"));
        waitFor("the label dialog", () -> ShadowDialog.getLatestDialog() instanceof UploadLabelDialog);
        UploadLabelDialog label = (UploadLabelDialog) ShadowDialog.getLatestDialog();
        label.findViewById(R.id.nutritionPhotoLayout).performClick();
        answerCamera(activity, 70);
        label.findViewById(R.id.packagePhotoLayout).performClick();
        answerCamera(activity, 71);
        // a retake left in the camera leaves no label photo: the save waits for one
        label.findViewById(R.id.nutritionPhotoLayout).performClick();
        // A cancelled capture comes back with no data, and it clears the nutrition photo that was
        // already taken.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        label.findViewById(R.id.upload_save).performClick();
        // With a photo missing, the save starts nothing, and getNextStartedActivityForResult
        // returns null.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        label.findViewById(R.id.nutritionPhotoLayout).performClick();
        answerCamera(activity, 70);
        // Both photos are present again, so the save now opens the new food screen.
        label.findViewById(R.id.upload_save).performClick();
        ShadowActivity.IntentForResult newFood = shadowOf(activity).getNextStartedActivityForResult();
        // The new food screen is started with request 73 and gets the scanned barcode as its
        // "barcode" extra.
        assertEquals(73, newFood.requestCode);
        assertEquals(NewFoodActivity.class.getName(), newFood.intent.getComponent().getClassName());
        assertEquals("777", newFood.intent.getStringExtra("barcode"));

        // Only the returned food is needed to go on to the upload; its id is set to 0 here.
        Food created = new Food();
        created.setFoodId(0);
        shadowOf(activity).receiveResult(newFood.intent, Activity.RESULT_OK, new Intent().putExtra("food", created));
        // The upload follows the new food's result, not the photo taps, which is why it is awaited
        // only now.
        waitFor("the label upload", () -> upload("label") != null);
        JSONObject upload = upload("label");
        assertEquals("label", upload.getString("action"));
        assertEquals("777", upload.getString("barcode"));
        // Two photos arrive: the retaken nutrition photo and the package photo, not the cancelled
        // attempt.
        assertEquals(2, upload.getJSONArray("photos").length());
    }

    @Test
    public void editAServingFromTheDiary() throws Exception {
        // Loaded through the app's own query class, so the intent below carries the food object as
        // the diary would pass it.
        Food apple = FenrovoQuery.getFood(1001);
        Serving serving = new Serving();
        serving.setFoodId(1001);
        // Measure 10011 is the apple measure that the 546 g result below is built on.
        serving.setMeasureId(10011);
        serving.setAmount(2);
        serving.setDay(Day.today());
        // Stored through the app before the screen opens; the edit is later looked up on the
        // server by this serving's id.
        FenrovoQuery.addServing(serving);

        // as DiaryFragmentV2.gotoServingsActivity starts it (request 34)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServingsActivity.class)
                .putExtra("day", Day.today()).putExtra("order", 0).putExtra("food", apple)
                .putExtra("serving", serving).putExtra("FromWhere", 34);
        ServingsActivity activity = Robolectric.buildActivity(ServingsActivity.class, intent).setup().get();
        EditText amount = activity.findViewById(R.id.amountBox);
        // In edit mode the current amount shows as the hint, not as text, so the new amount is
        // typed into an empty box.
        assertEquals("2", amount.getHint().toString());
        amount.setText("3");
        // The same add button saves the edit, and the entry on the server is updated in place
        // under the serving's id.
        activity.findViewById(R.id.addButton).performClick();
        waitFor("the serving edited", activity::isFinishing);

        // The result echoes FromWhere as "returned_from", so the diary can tell which screen
        // answered.
        assertEquals(34, shadowOf(activity).getResultIntent().getIntExtra("returned_from", 0));
        // three medium apples of 182 g
        assertEquals(546, demo.entries.get(serving.getId()).getDouble("grams"), 0.01);
    }

    @Test
    public void afterAFailedSearchTheTabsStillSearch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServingsActivity.class)
                .putExtra("day", Day.today()).putExtra("order", 0);
        ServingsActivity activity = Robolectric.buildActivity(ServingsActivity.class, intent).setup().get();
        ListView results = activity.findViewById(R.id.resultList);

        // Port 1 on the loopback address accepts no connection, so the search typed next fails.
        System.setProperty("fenrovo.server", "http://127.0.0.1:1/");
        try {
            ((EditText) activity.findViewById(R.id.searchBox)).setText("oats");
            // The progress indicator going away is taken as the end of the failed search.
            waitFor("the search to fail", () -> activity.findViewById(R.id.progressIndicator).getVisibility() == View.GONE);
        } finally {
            // Restored in finally, so later requests, including the tab tap below, reach the test
            // server again.
            System.setProperty("fenrovo.server", server.url());
        }
        activity.findViewById(R.id.allTab).performClick();
        // The tab tap searches again, and two rows must come back, so the failure left the screen
        // able to search.
        waitFor("results after the failure", () -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
    }

    @Test
    public void topFoodsShowOnTheNextOpenAndTheCustomTabHoldsOwnFoods() throws Exception {
        Food mine = new Food();
        mine.setName("Porridge, house");
        mine.addMeasure(new Measure(1, "bowl", 250, Measure.Type.Weight));
        // Added through the app's query class, so the custom tab has at least one own food to
        // show.
        FenrovoQuery.addFood(mine);
        // The refresh time is static and outlives earlier tests, so it is reset to 0 here.
        FoodSearchFragment.tmLastRefresh = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServingsActivity.class)
                .putExtra("day", Day.today()).putExtra("order", 0);
        ServingsActivity first = Robolectric.buildActivity(ServingsActivity.class, intent).setup().get();
        // The first open writes the top foods to this cache file.
        File saved = new File(first.getCacheDir(), "topfoods.dat");
        // A one-element array holds the previous poll's length, because the lambda cannot reassign
        // a local.
        long[] size = {-1};
        waitFor("the top foods saved", () -> {
            long now = saved.length();
            // The file counts as written once its length is nonzero and unchanged between two
            // polls. For example, lengths 0, 3000, 6200, 6200 end the wait on the fourth poll, so
            // a half-written file is not taken as done.
            boolean written = now > 0 && now == size[0];
            size[0] = now;
            return written;
        });

        ServingsActivity next = Robolectric.buildActivity(ServingsActivity.class, intent).setup().get();
        ListView results = next.findViewById(R.id.resultList);
        // Asserted at once, with no wait, so the 30 rows must come from the saved file, not from a
        // new request.
        assertEquals(30, results.getAdapter().getCount());

        next.findViewById(R.id.customTab).performClick();
        // Waits until the first row is a custom hit, because the top foods stay in the same
        // adapter until the custom results replace them.
        waitFor("own foods", () -> results.getAdapter().getCount() > 0
                && ((SearchHit) results.getAdapter().getItem(0)).getSource() == SearchHit.Source.Custom);
        // Every row, not just the first, must be one of the user's own foods.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            assertEquals(SearchHit.Source.Custom, ((SearchHit) results.getAdapter().getItem(i)).getSource());
        }
    }

    @Test
    public void aLabelUploadFromTheDiaryGoesOnOnceStorageIsGranted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The diary's "+" button appears only after MainActivity has loaded, so the test waits for
        // it.
        waitFor("the diary", () -> main.findViewById(R.id.add_item_button) != null);
        // Only the camera is granted here; storage is left out so that the photo tap has to ask
        // for it.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // "+", scan: an unknown barcode asks for the label photos
        main.findViewById(R.id.add_item_button).performClick();
        ShadowLooper.idleMainLooper();
        // The "+" menu is a dialog fragment tagged "ADD_ITEM"; its scan item starts the scanner
        // with request 1000.
        View menu = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ADD_ITEM")).getView();
        menu.findViewById(R.id.menu_scan_food).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, scan.requestCode);
        // Barcode "778" has no food, so the label dialog opens over MainActivity.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode", "778"));
        waitFor("the label dialog", () -> ShadowDialog.getLatestDialog() instanceof UploadLabelDialog);
        UploadLabelDialog label = (UploadLabelDialog) ShadowDialog.getLatestDialog();

        // the photo tap asks for storage first (request 49); the grant replays it and the camera opens
        label.findViewById(R.id.nutritionPhotoLayout).performClick();
        // No camera is started yet: the tap only asked for storage.
        assertEquals(49, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Robolectric does not answer permission requests by itself, so the test grants storage
        // and then calls the result callback with both grants.
        shadowOf(main.getApplication()).grantPermissions(storage);
        // The callback replays the pending photo tap, so the camera intent that answerCamera
        // consumes comes from this call.
        main.onRequestPermissionsResult(49, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        answerCamera(main, 70);
        label.findViewById(R.id.packagePhotoLayout).performClick();
        answerCamera(main, 71);
        label.findViewById(R.id.upload_save).performClick();
        ShadowActivity.IntentForResult newFood = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(73, newFood.requestCode);

        // the new food comes back: the photos go up and the food opens on the servings screen
        Food created = new Food();
        // Id 1801 must come back as the "foodId" extra of the servings screen.
        created.setFoodId(1801);
        shadowOf(main).receiveResult(newFood.intent, Activity.RESULT_OK, new Intent().putExtra("food", created));
        // The store is shared, so an earlier "label" upload can already be there; matching barcode
        // "778" makes sure this test's upload is the one checked.
        waitFor("the label upload", () -> upload("label") != null && "778".equals(upload("label").optString("barcode")));
        assertEquals(2, upload("label").getJSONArray("photos").length());
        // After the upload MainActivity opens the servings screen for the new food, with FromWhere
        // 41, the same value openAddServing uses.
        Intent servings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(41, servings.getIntExtra("FromWhere", 0));
        assertEquals(1801, servings.getIntExtra("foodId", 0));
    }
}
