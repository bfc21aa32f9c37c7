/*
 * Drives the Trends tab end to end under Robolectric against the test server: charts whose
 * WebViews load server chart pages, the nutrition report, the option screens behind each settings
 * button, the gold gates and a pro client's branded view. Each test signs in with `signIn`, opens
 * the tab with `trendsTab`, and then walks between activities. `open` starts the activity an
 * intent names after a Parcel round trip, and `deliver` or `choose` hands a finished screen's
 * result back to its caller. `waitFor` polls the main looper, because loads and server replies
 * land asynchronously. Diary data is added once per class by `eatTwoDays`, and its numbers are the
 * ones the report assertions rely on.
 */
package com.fenrovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Looper;
import android.os.Parcel;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fenrovo.android.activities.EditTargetActivity;
import com.fenrovo.android.activities.GoldActivity;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.TrendsOptionsActivity;
import com.fenrovo.android.fragments.TrendsContainerFragment;
import com.fenrovo.android.fragments.TrendsFragment;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.FoodContributor;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.widget.DatePicker;
import com.fenrovo.server.Store;
import com.fenrovo.android.model.Metric;
import com.fenrovo.android.model.NutrientInfo;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Trends tab (charts, nutrition report), its options, and the pro client view. */
@RunWith(RobolectricTestRunner.class)
public class TrendsReportTest extends ServerTestBase {

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds in all. It idles the main looper
     * before each check so posted callbacks and results have run. It checks before sleeping, so a
     * condition that already holds returns with no delay. On timeout it fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Logs in and loads targets and metrics, as the login screen does. */
    static void signIn(String email, String password) throws Exception {
        // Targets and metrics are loaded right after logging in, because the report and the
        // biometric chart read them; `Metric.getMetrics()` is used by a later assertion.
        logIn(email, password);
        FenrovoQuery.loadTargets();
        FenrovoQuery.loadMetrics();
    }

    /**
     * Builds `MainActivity` and waits until its first tab fragment is attached before clicking the
     * Trends menu item, since the click would otherwise race the initial fragment transaction. It
     * then waits for the container fragment that holds the charts and the report.
     */
    static ActivityController<MainActivity> trendsTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) != null);
        main.findViewById(R.id.menu_trends).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof TrendsContainerFragment);
        return controller;
    }

    /** Starts the activity the intent names with a copy of it that went through a Parcel, as between real activities. */
    static ActivityController<? extends Activity> open(Intent request) throws Exception {
        // Writing and reading back through a Parcel makes Parcelable and Serializable extras
        // unmarshal as they would between real activities, instead of being passed as the same
        // objects.
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or `createFromParcel` would
        // start at the end of the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras class loader is set so app classes such as `Target` and `FoodContributor` can
        // be rebuilt when the extras are read. The request must name an explicit component,
        // because its class name picks the activity class to build.
        copy.setExtrasClassLoader(TrendsReportTest.class.getClassLoader());
        return Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), copy).setup();
    }

    /** Hands the finished activity's result back to the caller, as Android does between pause and resume. */
    static void deliver(ActivityController<? extends Activity> caller, Intent request, Activity finished) {
        // Asserting `isFinishing` first confirms the screen actually ended, and so set the result
        // that is being forwarded.
        assertTrue(finished.isFinishing());
        caller.pause();
        // The result is received between pause and resume, so the caller's `onActivityResult` runs
        // before `onResume` rebuilds anything, which is the order several screens here rely on.
        shadowOf(caller.get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        caller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row in the chooser the intent starts and hands its result back. */
    static Activity choose(ActivityController<? extends Activity> caller, Intent request, int position) throws Exception {
        Activity chooser = open(request).get();
        ((ListView) chooser.findViewById(R.id.lv_options)).performItemClick(null, position, position);
        deliver(caller, request, chooser);
        return chooser;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int image(Activity a, int id) {
        // `getCreatedFromResId` gives the drawable resource the ImageView was set from, so
        // checkbox state is compared against `R.drawable.ic_checked` or `ic_unchecked`.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Day daysAgo(int n) {
        // The multiplication is done in long, because n times 86400000 overflows int once n
        // exceeds 24.
        return new Day(System.currentTimeMillis() - n * 86400000L);
    }

    /**
     * Static, so the servings are posted only by the first test in the run that calls
     * `eatTwoDays`; later callers add nothing and see the same diary.
     */
    static boolean eaten;

    /** Once for the class: apple 200 g today (104 kcal), banana 100 g two days ago (89 kcal). */
    static void eatTwoDays() throws Exception {
        if (eaten) {
            return;
        }
        eaten = true;
        // Each row is {days ago, food id, grams}. For example, {2, 1002, 100} posts 100 g of food
        // 1002 on the day two days before today.
        for (Object[] s : new Object[][]{{0, 1001, 200}, {2, 1002, 100}}) {
            FenrovoQuery.apiV2("add_serving", new JSONObject().put("serving", new JSONObject().put("type", "Serving")
                    .put("day", daysAgo((Integer) s[0]).toString()).put("foodId", s[1]).put("grams", s[2]).put("amount", 1)));
        }
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // A one-element array carries the result out of the lambda. Polling is used because the
        // activity may be started only after an asynchronous reply.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String lastUrl(WebView view) {
        // `String.valueOf` turns a never-loaded WebView's null URL into the string "null", which
        // is what the `waitFor` checks compare against.
        return String.valueOf(shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void chartsLoadTheServersChartPagesWithTheSessionCookie() throws Exception {
        // Gold is turned off for this user so that the third chart page shows the gate instead of
        // the nutrient chart.
        server.store().user("demo@example.com").prefs.put("gold", "false");
        signIn("demo@example.com", "demo1234");
        ActivityController<MainActivity> controller = trendsTab();
        MainActivity main = controller.get();
        TrendsContainerFragment container = (TrendsContainerFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        TrendsFragment charts = (TrendsFragment) container.getChildFragmentManager().findFragmentById(R.id.trends_content);
        WebView calories = main.findViewById(R.id.caloriesConsumedChart);
        waitFor(() -> !lastUrl(calories).equals("null"));
        String today = Day.today().toString();
        assertTrue(lastUrl(calories), lastUrl(calories).startsWith(server.url() + "mobileCharts.jsp?chartType=calories&startDay="));
        assertTrue(lastUrl(calories), lastUrl(calories).endsWith("&endDay=" + today + "&queryType=All"));
        // The chart pages authenticate through the `sesnonce` cookie set for the server URL, which
        // must carry the current session key.
        assertTrue(CookieManager.getInstance().getCookie(server.url()).contains("sesnonce=" + FenrovoApplication.get().getCurrentUser().getSessionKey()));

        // biometrics: the first metric in its first unit, then another metric picked in the chooser
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        WebView biometrics = main.findViewById(R.id.biometricChart);
        waitFor(() -> !lastUrl(biometrics).equals("null"));
        // daysAgo(6) through today is the default seven days including today. Metric id 1 with
        // unit id 1 is the first metric in its first unit.
        assertTrue(lastUrl(biometrics), lastUrl(biometrics).contains("chartType=metrics&startDay=" + daysAgo(6) + "&endDay=" + today + "&metricId=1&unitId=1&zoomToFit=true"));
        main.findViewById(R.id.btn_metric).performClick();
        Intent metrics = nextStarted(main);
        assertEquals("Metrics", metrics.getStringExtra("title"));
        // Row 1 of the chooser's list is captured before choosing so the expected metric id and
        // first unit id can be read from it.
        Metric height = (Metric) ((Object[]) metrics.getSerializableExtra("list"))[1];
        choose(controller, metrics, 1);
        // resuming rebuilds the pages
        waitFor(() -> lastUrl(main.findViewById(R.id.biometricChart)).contains("metricId=" + height.getId() + "&unitId=" + height.getUnits()[0].getId()));
        assertEquals(height.getName(), ((Button) main.findViewById(R.id.btn_metric)).getText().toString());

        // the nutrient page is gold: others get the gate, whose link leads to the gold screen
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // For a non-gold user the nutrient chart view is absent, because the page holds the gate
        // layout instead.
        assertNull(main.findViewById(R.id.nutrientChart));
        main.findViewById(R.id.linkText).performClick();
        assertEquals(GoldActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNutritionReportAveragesTheRangeAndListsContributors() throws Exception {
        signIn("friend@example.com", "friend1234");
        eatTwoDays();
        MainActivity main = trendsTab().get();
        main.findViewById(R.id.rb_nutrition_report).performClick();
        // the last 7 days with today, every day from the first diary day: (104 + 89) / 3
        waitFor(() -> text(main, R.id.tvTotalEnergy).equals("64 kcal"));
        assertEquals(main.getString(R.string.title_trends_summary), text(main, R.id.tv_food_title));
        assertEquals(android.text.format.DateFormat.getMediumDateFormat(main).format(daysAgo(6).getTime()), text(main, R.id.tv_from_date));

        main.findViewById(R.id.vwCarbsTarget).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditTargetActivity.class.getName(), edit.getComponent().getClassName());
        // Clicking the carbs target opens the editor with that target's nutrient id and the foods
        // that contributed. Each of the two foods eaten appears once, and the sum of ids checks
        // both without relying on their order.
        assertEquals(-1205, ((Target) edit.getParcelableExtra("target")).getNutrientId());
        Object[] contributors = edit.getParcelableArrayExtra("contributors");
        assertEquals(2, contributors.length);
        assertEquals(1001 + 1002, ((FoodContributor) contributors[0]).getFoodId() + ((FoodContributor) contributors[1]).getFoodId());
        // the target screen lists what each food gave and its share of the target (net carbs, at least 100 g)
        Activity target = open(edit).get();
        ListView list = target.findViewById(R.id.lv_contributors);
        // The row index is chosen from the contributor order so that `row` is always the apple's
        // row.
        View row = list.getAdapter().getView(((FoodContributor) contributors[0]).getFoodId() == 1001 ? 0 : 1, null, list);
        waitFor(() -> ((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals("Apple, raw, with skin"));
        assertEquals("7.6 g", ((TextView) row.findViewById(R.id.tv_calory)).getText().toString());
        // 7.6 g of a 100 g target is 7.6%, shown rounded as 8%.
        assertEquals("8%", ((TextView) row.findViewById(R.id.tv_percent)).getText().toString());
    }

    @Test
    public void reportOptionsAreSavedAndUsedByTheNextReport() throws Exception {
        server.store().user("friend@example.com").prefs.put("gold", "false");
        signIn("friend@example.com", "friend1234");
        eatTwoDays();
        ActivityController<MainActivity> controller = trendsTab();
        MainActivity main = controller.get();
        main.findViewById(R.id.rb_nutrition_report).performClick();
        waitFor(() -> text(main, R.id.tvTotalEnergy).equals("64 kcal"));
        main.findViewById(R.id.iv_nr_setting).performClick();
        Intent optionsIntent = shadowOf(main).getNextStartedActivity();
        // Pressing the report's settings button sends 52 under the key "FromWhere". The date range
        // chooser later reads its copy under "fromWhere", so the key spellings differ between the
        // two screens.
        assertEquals(52, optionsIntent.getIntExtra("FromWhere", 0));
        ActivityController<? extends Activity> optionsController = open(optionsIntent);
        Activity options = optionsController.get();
        assertEquals("Last 7 days", text(options, R.id.tv_date_range));

        // days displayed: non-empty days only; today left out
        options.findViewById(R.id.rl_days_displayed).performClick();
        // Row 1 of the days-displayed chooser is "Non-Empty", which drops days without entries
        // from the average.
        choose(optionsController, shadowOf(options).getNextStartedActivity(), 1);
        assertEquals("Non-Empty", text(options, R.id.tv_days_displayed));
        options.findViewById(R.id.rl_include_today).performClick();
        assertEquals(R.drawable.ic_unchecked, image(options, R.id.iv_include_today));

        // a longer range is gold: the gate opens and nothing is chosen
        options.findViewById(R.id.rl_date_range).performClick();
        Intent rangeIntent = shadowOf(options).getNextStartedActivity();
        assertEquals(52, rangeIntent.getIntExtra("fromWhere", 0));
        AppCompatActivity ranges = (AppCompatActivity) open(rangeIntent).get();
        ((ListView) ranges.findViewById(R.id.lv_options)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // For a non-gold user, picking row 1, a longer range, shows the `gold_gate` fragment and
        // leaves the chooser open. No result comes back, so the range stays "Last 7 days".
        assertNotNull(ranges.getSupportFragmentManager().findFragmentByTag("gold_gate"));
        assertFalse(ranges.isFinishing());

        options.findViewById(R.id.tv_save_button).performClick();
        deliver(controller, optionsIntent, options);
        // yesterday and the 6 days before, non-empty days only: the banana
        waitFor(() -> text(main, R.id.tvTotalEnergy).equals("89 kcal"));
        assertEquals(android.text.format.DateFormat.getMediumDateFormat(main).format(daysAgo(1).getTime()), text(main, R.id.tv_to_date));
    }

    @Test
    public void chartOptionsFollowTheirPageAndTheGoldRules() throws Exception {
        server.store().user("friend@example.com").prefs.put("gold", "false");
        signIn("friend@example.com", "friend1234");
        ActivityController<MainActivity> controller = trendsTab();
        MainActivity main = controller.get();
        waitFor(() -> !lastUrl(main.findViewById(R.id.caloriesConsumedChart)).equals("null"));
        main.findViewById(R.id.iv_cc_setting).performClick();
        Intent optionsIntent = shadowOf(main).getNextStartedActivity();
        // The calorie chart's settings button sends 53, and the options screen opens with
        // include-supplements checked.
        assertEquals(53, optionsIntent.getIntExtra("FromWhere", 0));
        ActivityController<? extends Activity> optionsController = open(optionsIntent);
        Activity options = optionsController.get();
        assertEquals(R.drawable.ic_checked, image(options, R.id.iv_include_supplements));
        options.findViewById(R.id.rl_include_supplements).performClick();
        assertEquals(R.drawable.ic_unchecked, image(options, R.id.iv_include_supplements));

        // the calories chart offers four weeks without gold, no more, and no custom range
        options.findViewById(R.id.rl_date_range).performClick();
        // Row 3 is "Last 4 weeks", the longest range offered without gold. Rows 4 and 9 are tested
        // next and both stay behind the gate.
        choose(optionsController, shadowOf(options).getNextStartedActivity(), 3);
        assertEquals("Last 4 weeks", text(options, R.id.tv_date_range));
        for (int position : new int[]{4, 9}) {
            options.findViewById(R.id.rl_date_range).performClick();
            AppCompatActivity ranges = (AppCompatActivity) open(shadowOf(options).getNextStartedActivity()).get();
            ((ListView) ranges.findViewById(R.id.lv_options)).performItemClick(null, position, position);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(ranges.getSupportFragmentManager().findFragmentByTag("gold_gate"));
        }
        options.findViewById(R.id.tv_save_button).performClick();
        deliver(controller, optionsIntent, options);
        // Four weeks including today starts at daysAgo(27). The "&" after the day keeps a longer
        // day string from matching as a prefix.
        waitFor(() -> lastUrl(main.findViewById(R.id.caloriesConsumedChart)).contains("startDay=" + daysAgo(27) + "&"));

        // biometric options: a stored metric index past the list falls back to the first metric
        SharePref.putInt(main, TrendsOptionsActivity.BI_METRIC_INDEX, 99);
        // The biometric options are opened directly with 54, the value this screen is built with
        // for the biometric chart, instead of through the chart's settings button.
        Activity biometricOptions = open(new Intent(main, TrendsOptionsActivity.class).putExtra("FromWhere", 54)).get();
        assertEquals(Metric.getMetrics().get(0).getName(), ((Button) biometricOptions.findViewById(R.id.btn_metric)).getText().toString());
    }

    @Test
    public void goldUsersTrackANutrientOverACustomRange() throws Exception {
        // This test needs gold, so the nutrient page shows the chart and row 9 of the range list
        // opens the custom range screen instead of the gate.
        server.store().user("demo@example.com").prefs.put("gold", "true");
        signIn("demo@example.com", "demo1234");
        ActivityController<MainActivity> controller = trendsTab();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        // The nutrient chart view exists only after the page is built, so its presence is checked
        // before its URL.
        waitFor(() -> main.findViewById(R.id.nutrientChart) != null && !lastUrl(main.findViewById(R.id.nutrientChart)).equals("null"));
        assertTrue(lastUrl(main.findViewById(R.id.nutrientChart)).contains("chartType=nutrient&startDay=" + daysAgo(6) + "&endDay=" + Day.today() + "&nutrientId="));

        main.findViewById(R.id.iv_nu_setting).performClick();
        Intent optionsIntent = shadowOf(main).getNextStartedActivity();
        // The nutrient chart's settings button sends 55, and that options screen's `btn_metric`
        // opens a nutrient chooser instead of a metric one.
        assertEquals(55, optionsIntent.getIntExtra("FromWhere", 0));
        ActivityController<? extends Activity> optionsController = open(optionsIntent);
        Activity options = optionsController.get();
        // the nutrient chooser lists the nutrients by name
        options.findViewById(R.id.btn_metric).performClick();
        Intent nutrients = shadowOf(options).getNextStartedActivity();
        NutrientInfo first = (NutrientInfo) ((Object[]) nutrients.getSerializableExtra("list"))[0];
        choose(optionsController, nutrients, 0);
        // a custom range through the two date pickers
        options.findViewById(R.id.rl_date_range).performClick();
        Intent rangeIntent = shadowOf(options).getNextStartedActivity();
        ActivityController<? extends Activity> rangesController = open(rangeIntent);
        Activity ranges = rangesController.get();
        ((ListView) ranges.findViewById(R.id.lv_options)).performItemClick(null, 9, 9);
        Intent customIntent = shadowOf(ranges).getNextStartedActivity();
        Activity custom = open(customIntent).get();
        ((DatePicker) custom.findViewById(R.id.dp_start)).initData(daysAgo(40));
        ((DatePicker) custom.findViewById(R.id.dp_end)).initData(daysAgo(10));
        custom.findViewById(R.id.tv_save_button).performClick();
        // Results are delivered from the innermost screen outward. The custom range result must
        // reach the range chooser first, which then finishes, and `deliver` asserts that before
        // passing the range on to the options screen.
        deliver(rangesController, customIntent, custom);
        deliver(optionsController, rangeIntent, ranges);
        assertEquals("Custom Range", text(options, R.id.tv_date_range));
        options.findViewById(R.id.tv_save_button).performClick();
        deliver(controller, optionsIntent, options);
        // The chart follows the custom range, daysAgo(40) to daysAgo(10), and the first nutrient
        // chosen in the options.
        waitFor(() -> lastUrl(main.findViewById(R.id.nutrientChart)).contains("startDay=" + daysAgo(40) + "&endDay=" + daysAgo(10) + "&nutrientId=" + first.getId() + "&"));
        // The chart's button shows `getAdjustedName`, not the plain name.
        assertEquals(first.getAdjustedName(), ((Button) main.findViewById(R.id.btn_nutrient)).getText().toString());
        // the chart's own nutrient chooser
        main.findViewById(R.id.btn_nutrient).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("Nutrients", chooser.getStringExtra("title"));
        NutrientInfo third = (NutrientInfo) ((Object[]) chooser.getSerializableExtra("list"))[2];
        choose(controller, chooser, 2);
        // Choosing row 2 in the chart's own chooser changes the chart directly, with no options
        // screen in between.
        waitFor(() -> lastUrl(main.findViewById(R.id.nutrientChart)).contains("&nutrientId=" + third.getId() + "&"));
    }

    @Test
    public void aProsClientWithHiddenNutrientsSeesThePro() throws Exception {
        // Marking the new user as a client of pro 1, with `hideNutrition`, should replace the
        // trend views with the pro's details.
        Store.User client = server.store().newUser("client@example.com", "client1234");
        client.pros.put(1, true);
        client.prefs.put("goldType", "client");
        client.prefs.put("hideNutrition", "true");
        signIn("client@example.com", "client1234");
        MainActivity main = trendsTab().get();
        assertEquals(View.GONE, main.findViewById(R.id.rg_trends).getVisibility());
        assertEquals("Riverside Nutrition Clinic", text(main, R.id.proName));
        // No pager is built at all, so none of the charts are loaded for this client.
        assertNull(main.findViewById(R.id.pager));
    }
}
