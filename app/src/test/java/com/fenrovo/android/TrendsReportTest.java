package com.fenrovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fenrovo.android.activities.GoldActivity;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.fragments.TrendsContainerFragment;
import com.fenrovo.android.fragments.TrendsFragment;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Metric;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 9: the Trends tab (charts, nutrition report), its options, and the pro client view. */
@RunWith(RobolectricTestRunner.class)
public class TrendsReportTest extends ServerTestBase {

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

    static ActivityController<MainActivity> trendsTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) != null);
        main.showTrendsTab();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Picks a row in the chooser the intent starts and hands its result back, as Android does between pause and resume. */
    static Activity choose(ActivityController<? extends Activity> caller, Intent request, int position) throws Exception {
        Activity chooser = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
        ListView list = chooser.findViewById(R.id.lv_options);
        list.performItemClick(null, position, position);
        caller.pause();
        shadowOf(caller.get()).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        caller.resume();
        return chooser;
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String lastUrl(WebView view) {
        return String.valueOf(shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void chartsLoadTheServersChartPagesWithTheSessionCookie() throws Exception {
        server.store().user("demo@example.com").prefs.put("gold", "false");
        logIn("demo@example.com", "demo1234");
        ActivityController<MainActivity> controller = trendsTab();
        MainActivity main = controller.get();
        TrendsContainerFragment container = (TrendsContainerFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        TrendsFragment charts = (TrendsFragment) container.getChildFragmentManager().findFragmentById(R.id.trends_content);
        WebView calories = main.findViewById(R.id.caloriesConsumedChart);
        waitFor(() -> !lastUrl(calories).equals("null"));
        String today = Day.today().toString();
        assertTrue(lastUrl(calories), lastUrl(calories).startsWith(server.url() + "mobileCharts.jsp?chartType=calories&startDay="));
        assertTrue(lastUrl(calories), lastUrl(calories).endsWith("&endDay=" + today + "&queryType=All"));
        assertTrue(CookieManager.getInstance().getCookie(server.url()).contains("sesnonce=" + FenrovoApplication.get().getUser_2().getSessionKey()));

        // biometrics: the first metric in its first unit, then another metric picked in the chooser
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        WebView biometrics = main.findViewById(R.id.biometricChart);
        waitFor(() -> !lastUrl(biometrics).equals("null"));
        assertTrue(lastUrl(biometrics), lastUrl(biometrics).contains("chartType=metrics&startDay=" + new Day(System.currentTimeMillis() - 6 * 86400000L) + "&endDay=" + today + "&metricId=1&unitId=1&zoomToFit=true"));
        main.findViewById(R.id.btn_metric).performClick();
        Intent metrics = nextStarted(main);
        assertEquals("Metrics", metrics.getStringExtra("title"));
        Metric height = (Metric) ((Object[]) metrics.getSerializableExtra("list"))[1];
        choose(controller, metrics, 1);
        // resuming rebuilds the pages
        waitFor(() -> lastUrl(main.findViewById(R.id.biometricChart)).contains("metricId=" + height.getId() + "&unitId=" + height.getUnits()[0].getId()));
        assertEquals(height.getName(), ((Button) main.findViewById(R.id.btn_metric)).getText().toString());

        // the nutrient page is gold: others get the gate, whose link leads to the gold screen
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.findViewById(R.id.nutrientChart));
        main.findViewById(R.id.linkText).performClick();
        assertEquals(GoldActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
