/*
 * Robolectric tests for the home-screen widgets, run against the data the Dart side would store.
 * The top-level prefs helper writes values into the HomeWidgetPlugin prefs. The place helper then
 * adds a widget through the shadowed AppWidgetManager, can send it a size, and returns the view
 * the provider drew. The tests then check text, visibility and ProgressBar values on that view.
 * Prefs must be written before a widget is placed or redrawn, because the providers read them when
 * they draw. The last tests check HomeWidgetUtils directly, including how a size maps to Small,
 * Medium or Large.
 */
package com.fenrovo.fenrovo.homewidget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.fenrovo.android.gold.HomeWidgetConsumedLargeProvider
import com.fenrovo.android.gold.HomeWidgetConsumedSmallProvider
import com.fenrovo.android.gold.HomeWidgetFastingLargeProvider
import com.fenrovo.android.gold.HomeWidgetFastingMediumProvider
import com.fenrovo.android.gold.HomeWidgetRemainingMediumProvider
import com.fenrovo.fenrovo.R
import com.fenrovo.fenrovo.homewidget.utils.HomeWidgetUtils
import com.fenrovo.fenrovo.homewidget.views.WidgetSize
import es.antonborri.home_widget.HomeWidgetPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The home_widget RemoteViews widgets, placed through Robolectric's AppWidgetManager with the data
 * the Dart side writes into the widget prefs.
 */
/** Writes what the Dart app writes into the prefs the widgets read. */
internal fun prefs(vararg values: Pair<String, Any>) =
    HomeWidgetPlugin.getData(RuntimeEnvironment.getApplication()).edit().apply {
        // Only String, Int and Boolean values are written. Values of any other type match no
        // branch and are passed over. commit() writes synchronously, so the values are in place
        // when the next widget is drawn.
        values.forEach { (k, v) ->
            when (v) {
                is String -> putString(k, v)
                is Int -> putInt(k, v)
                is Boolean -> putBoolean(k, v)
            }
        }
    }.commit()

@RunWith(RobolectricTestRunner::class)
class RemoteViewsWidgetsTest {
    // A fresh Application and AppWidgetManager for each test instance; every helper and test below
    // uses this pair.
    private val app: Application = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(app)

    /** Places a widget; a size given in dp is passed as its options and the widget redrawn. */
    private fun place(provider: Class<out AppWidgetProvider>, minWidth: Int = 0, minHeight: Int = 0): View {
        val shadow = shadowOf(manager)
        // The layout given here is only what the shadow starts the widget with. The view returned
        // below is whatever the provider drew last.
        val id = shadow.createWidget(provider, R.layout.consumed_small_logout_layout)
        // With the default size of 0, no options are sent, so the provider draws without size
        // options (as in the Small consumed and logout tests).
        if (minWidth > 0) {
            val options = Bundle().apply {
                putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth)
                putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight)
            }
            // Stores the size so the provider can read it back through the manager. The callback
            // on the next line is then called directly so the widget redraws at that size.
            manager.updateAppWidgetOptions(id, options)
            shadow.getAppWidgetProviderFor(id).onAppWidgetOptionsChanged(app, manager, id, options)
        }
        return shadow.getViewFor(id)
    }

    // The `!!` makes a missing view fail the test with an exception instead of returning an empty
    // text.
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
    private fun View.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    // Each macro is given as 60 kcal of a 180 kcal total, so each is one third. Logout is set to
    // false so the logged-in layout is drawn.
    private val consumedDay = arrayOf<Pair<String, Any>>(
        "protein" to "60", "netCarbs" to "60", "fat" to "60", "alcohol" to "0", "totalKcal" to "180",
        "proteinPercentage" to "33%", "isUserLogout" to false
    )

    @Test
    fun consumedShowsTheDaysKcalAndMacroRing() {
        prefs(*consumedDay)
        val view = place(HomeWidgetConsumedSmallProvider::class.java)
        assertEquals("180", view.text(R.id.consumed_total_cal))
        // the unit defaults to kcal when the app wrote none
        assertEquals("60 kcal", view.text(R.id.consumed_protein_value_text))
        assertFalse(view.shown(R.id.consumed_alcohol_ll))
        // three macros: carbs close the ring, fat and protein stack up to their shares
        assertEquals(99, view.findViewById<ProgressBar>(R.id.consumed_pie_chart_netcarbs_blue)!!.progress)
        assertEquals(32, view.findViewById<ProgressBar>(R.id.consumed_pie_chart_fat_red)!!.progress)
        assertEquals(65, view.findViewById<ProgressBar>(R.id.consumed_pie_chart_protein_green)!!.progress)
    }

    @Test
    fun consumedRingOfProteinAndFatStacksProteinOnFat() {
        prefs("protein" to "90", "netCarbs" to "0", "fat" to "30", "alcohol" to "0", "totalKcal" to "120", "isUserLogout" to false)
        val view = place(HomeWidgetConsumedSmallProvider::class.java)
        // Fat is 30 of 120 kcal, a quarter, expected as 24. Protein's 90 kcal stacks on top of it
        // up to 99, and carbs add nothing.
        assertEquals(24, view.findViewById<ProgressBar>(R.id.consumed_pie_chart_fat_red)!!.progress)
        assertEquals(99, view.findViewById<ProgressBar>(R.id.consumed_pie_chart_protein_green)!!.progress)
    }

    @Test
    fun consumedLargeShowsHighlightedNutrientsInTwoColumns() {
        // Five nutrients, but only index 4 is written here. 250 × 250 dp selects the Large size,
        // as the size test below asserts.
        prefs(*consumedDay, "nutrientsLength" to 5, "nutrientsName4" to "Iron", "nutrientsValue4" to 130,
            "nutrientsPercentage4" to "130%", "nutrientsProgressColor4" to "MaxRed")
        val view = place(HomeWidgetConsumedLargeProvider::class.java, 250, 250)
        assertEquals("Consumed (kcal)", view.text(R.id.consumed_large_title))
        // the fifth nutrient opens the second column
        assertTrue(view.shown(R.id.nutrients_ll1))
        // The nutrient at index 4 lands in view row 1; createViewIndex(4) == 1 in the size test
        // agrees with this.
        assertEquals("Iron", view.text(R.id.nutrientsName1))
        assertTrue(view.shown(R.id.nutrientsValueOver1))
        assertEquals("Added Sugars", view.text(R.id.nutrientsName0))
        // With five nutrients, row 3 is expected INVISIBLE rather than GONE, so the layout keeps
        // its space.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.nutrients_ll3)!!.visibility)
    }

    @Test
    fun aNutrientAddedLaterShowsItsRow() {
        prefs(*consumedDay, "nutrientsLength" to 1)
        val view = place(HomeWidgetConsumedLargeProvider::class.java, 250, 250)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.nutrients_ll2)!!.visibility)
        // the redraw reapplies to the same views, so the second row must be made visible again
        prefs("nutrientsLength" to 2, "nutrientsName1" to "Zinc")
        // single() also asserts that exactly one widget of this provider was placed.
        val id = manager.getAppWidgetIds(android.content.ComponentName(app, HomeWidgetConsumedLargeProvider::class.java)).single()
        // Calling onUpdate directly is what redraws the widget with the new prefs. No size options
        // are sent this time.
        shadowOf(manager).getAppWidgetProviderFor(id).onUpdate(app, manager, intArrayOf(id))
        val redrawn = shadowOf(manager).getViewFor(id)
        assertTrue(redrawn.shown(R.id.nutrients_ll2))
        assertEquals("Zinc", redrawn.text(R.id.nutrientsName2))
    }

    @Test
    fun remainingShowsKcalLeftOrOver() {
        // The remaining progress is written as an Int, unlike the other values, which are strings.
        prefs("calculatedRemainingValue" to "450", "calculatedRemainingProgressBarvalueInt" to 75, "isUserLogout" to false)
        val left = place(HomeWidgetRemainingMediumProvider::class.java, 250, 110)
        assertEquals("450", left.text(R.id.remaining_remaining_value))
        assertEquals(" remaining", left.text(R.id.remaining_isOverCal))
        assertEquals(75, left.findViewById<ProgressBar>(R.id.remaining_progress_bar)!!.progress)

        // Only these two keys change. isUserLogout and the progress value from the first write
        // stay in the prefs.
        prefs("calculatedRemainingValue" to "120", "isOverKCals" to true)
        // Places a second widget of the same provider, which draws from the updated prefs.
        val over = place(HomeWidgetRemainingMediumProvider::class.java, 250, 110)
        assertEquals(" over", over.text(R.id.remaining_isOverCal))
        assertTrue(over.shown(R.id.remaining_progress_bar_over))
        assertFalse(over.shown(R.id.remaining_progress_bar))
    }

    @Test
    fun fastingShowsTheRunningFastAndStats() {
        // Times are taken relative to now, so the fast started 2 h ago and ends in 6 h: 2 of 8
        // hours gives 25 %.
        val now = System.currentTimeMillis()
        prefs("fastStartTimeMilliSecond" to (now - 2 * 3600_000L).toString(),
            "fastEndTimeMilliSecond" to (now + 6 * 3600_000L).toString(),
            "completedFastsValue" to "12", "longestFastValue" to "20h", "isUserLogout" to false)
        val view = place(HomeWidgetFastingLargeProvider::class.java, 250, 250)
        assertEquals("Current Fast", view.text(R.id.fasting_title))
        assertTrue(view.shown(R.id.fasting_chronometer))
        // 2 of 8 hours
        assertEquals(25, view.findViewById<ProgressBar>(R.id.fasting_medium_progress_bar)!!.progress)
        assertEquals("12", view.text(R.id.fasting_large_completed_fasts))
        assertEquals("20h", view.text(R.id.fasting_large_longest_fasts))
        // No seven-fast average is written, and the widget is expected to show "No Data" for it.
        assertEquals("No Data", view.text(R.id.fasting_large_seven_fast_average))
        assertTrue(view.shown(R.id.fasting_edit_fast_button))
    }

    @Test
    fun fastingScheduledOrNone() {
        // A start one hour ahead makes the fast scheduled rather than running.
        val start = System.currentTimeMillis() + 3600_000L
        prefs("fastStartTimeMilliSecond" to start.toString(), "fastEndTimeMilliSecond" to (start + 3600_000L).toString(),
            "isUserLogout" to false)
        val scheduled = place(HomeWidgetFastingMediumProvider::class.java, 250, 110)
        assertEquals("Scheduled Fast starts in:", scheduled.text(R.id.fasting_title))
        assertTrue(scheduled.shown(R.id.fasting_chronometer_schedule))
        assertFalse(scheduled.shown(R.id.fasting_medium_progress_bar))

        // a fast that has ended, and is not open-ended, shows no fast
        prefs("fastStartTimeMilliSecond" to "1000", "fastEndTimeMilliSecond" to "2000")
        // 1000 and 2000 ms after the epoch are long past. The new widget reads these times in
        // place of the scheduled ones.
        val none = place(HomeWidgetFastingMediumProvider::class.java, 250, 110)
        assertTrue(none.shown(R.id.fasting_no_schedule_fast))
        assertTrue(none.shown(R.id.fasting_new_fast_button))
    }

    @Test
    fun loggedOutWidgetsShowTheLogoutLayout() {
        prefs(*consumedDay, "isUserLogout" to true)
        val view = place(HomeWidgetConsumedSmallProvider::class.java)
        // The logout layout has no total-calorie view, so findViewById gives null rather than a
        // hidden view.
        assertNull(view.findViewById(R.id.consumed_total_cal))
    }

    @Test
    fun tapsOpenTheHostAtTheirRoutes() {
        prefs(*consumedDay)
        val view = place(HomeWidgetConsumedSmallProvider::class.java)
        // The click fires the widget's pending intent, and Robolectric records the activity it
        // starts.
        view.findViewById<View>(R.id.consumed_pie_chart_button)!!.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.fenrovo.fenrovo.MainActivity", started.component!!.className)
        assertEquals("https://fenrovo.com/moveDiary", started.dataString)
        // HomeWidgetPlugin reads the same URI back from the intent, which is how the host learns
        // the route.
        assertEquals(started.dataString, HomeWidgetPlugin.getLaunchUri(started).toString())
    }

    @Test
    fun hasInstalledWidgetsOnceOneIsPlaced() {
        // Before place, no widget exists in this test, so the check must be false.
        assertFalse(HomeWidgetUtils.hasInstalledWidgets(app))
        place(HomeWidgetRemainingMediumProvider::class.java)
        assertTrue(HomeWidgetUtils.hasInstalledWidgets(app))
    }

    @Test
    fun sizeChoiceFromTheWidgetsMinimumSize() {
        // the default Robolectric screen is 320 x 470 dp at 1 px per dp
        assertEquals(WidgetSize.Small, HomeWidgetUtils.calculateWidgetSize(200, 400))
        assertEquals(WidgetSize.Medium, HomeWidgetUtils.calculateWidgetSize(250, 110))
        assertEquals(WidgetSize.Large, HomeWidgetUtils.calculateWidgetSize(250, 250))
        // A 180 dp minimum is expected to span 2 cells.
        assertEquals(2, HomeWidgetUtils.getCellsForSize(180))
        assertEquals(1, HomeWidgetUtils.createViewIndex(4))
        // createViewIndex is expected to map index 4 to 1 and index 9 to 7.
        assertEquals(7, HomeWidgetUtils.createViewIndex(9))
    }
}
