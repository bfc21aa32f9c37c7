/*
 * Tests the Glance home-screen widgets the way their receivers and workers drive them. Each test
 * places a widget with place, passes widget values to prefs and runs the kind's worker directly.
 * It then reads the state the worker stored in the kind's data store. Those states are composed
 * into RemoteViews, applied into a FrameLayout and measured at a widget size, so the tests can
 * check visible texts and heights. The last tests cover the action callbacks, worker scheduling,
 * percentageText and WidgetSize.fromSize.
 */
package com.fenrovo.fenrovo.homewidget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.glance.GlanceId
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.compose
import org.robolectric.RuntimeEnvironment
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.datastore.AppState
import app.datastore.SerializedDataStore
import app.datastore.WidgetSize
import app.macro.percentageText
import com.fenrovo.android.gold.ConsumedWidgetReceiver
import com.fenrovo.android.gold.FastingWidgetReceiver
import com.fenrovo.android.gold.RemainingWidgetReceiver
import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedGlanceWidget
import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedInfo
import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedInfoDefinition
import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedWorker
import com.fenrovo.fenrovo.homewidget.widgets.consumed.actions.OpenDailyReportAction
import com.fenrovo.fenrovo.homewidget.widgets.consumed.actions.UnitsToggleAction
import com.fenrovo.fenrovo.homewidget.widgets.fasting.FastingGlanceWidget
import com.fenrovo.fenrovo.homewidget.widgets.fasting.FastingInfo
import com.fenrovo.fenrovo.homewidget.widgets.fasting.FastingInfoDefinition
import com.fenrovo.fenrovo.homewidget.widgets.fasting.FastingWorker
import com.fenrovo.fenrovo.homewidget.widgets.remaining.RemainingGlanceWidget
import com.fenrovo.fenrovo.homewidget.widgets.remaining.RemainingInfo
import com.fenrovo.fenrovo.homewidget.widgets.remaining.RemainingInfoDefinition
import com.fenrovo.fenrovo.homewidget.widgets.remaining.RemainingWorker
import es.antonborri.home_widget.HomeWidgetPlugin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The Glance widgets, driven as their receivers and workers drive them: the worker reads the widget
 * prefs into the widget's state, and the widget composes that state into RemoteViews.
 */
@RunWith(RobolectricTestRunner::class)
class GlanceWidgetsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Workers and receivers enqueue through WorkManager, so a test WorkManager has to exist before
     * each test.
     */
    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    /**
     * The list order gives the app-widget ids used in place: Consumed 1, Fasting 2, Remaining 3.
     */
    private val receivers =
        listOf(ConsumedWidgetReceiver::class.java, FastingWidgetReceiver::class.java, RemainingWidgetReceiver::class.java)

    /**
     * Places one widget of [receiver] so the worker finds a GlanceId to update. All three receivers
     * are installed, as in the manifest: Glance keeps its receiver map for the whole process.
     */
    private fun place(receiver: Class<*>): GlanceId {
        val shadow = shadowOf(AppWidgetManager.getInstance(app))
        receivers.forEach { shadow.addInstalledProvider(AppWidgetProviderInfo().apply { provider = ComponentName(app, it) }) }
        // one id per kind: Glance keeps each id's state store for the whole process
        val id = receivers.indexOf(receiver) + 1
        // Binding the id to its receiver lets getGlanceIdBy map app-widget id 2, for example, to
        // the fasting widget's GlanceId.
        shadow.bindAppWidgetId(id, ComponentName(app, receiver))
        return GlanceAppWidgetManager(app).getGlanceIdBy(id)
    }

    /**
     * Builds the worker W with the test builder and runs doWork on the calling thread, returning
     * its Result without any scheduling.
     */
    private inline fun <reified W : CoroutineWorker> runWorker() =
        runBlocking { TestListenableWorkerBuilder.from(app, W::class.java).build().doWork() }

    /**
     * The first value the store's flow gives is the state the worker last wrote.
     */
    private fun <T : AppState> state(definition: SerializedDataStore<T>): T =
        runBlocking { definition.getDataStore(app).data.first() }

    /** The widget's views at [size], laid out in that size as the launcher lays them out. */
    private fun laidOut(widget: GlanceAppWidget, size: WidgetSize, state: Any): View {
        // The RemoteViews are applied with a FrameLayout as their parent, as a launcher would host
        // them.
        val root = runBlocking { widget.compose(app, size = size.size, state = state) }.apply(app, FrameLayout(app))
        val density = app.resources.displayMetrics.density
        // Sizes are in dp, so they are turned into pixels by the display density; at xxhdpi,
        // density 3, a 110 dp side is measured at 330 px, truncated to whole pixels.
        fun exactly(dp: Float) = View.MeasureSpec.makeMeasureSpec((dp * density).toInt(), View.MeasureSpec.EXACTLY)
        root.measure(exactly(size.size.width.value), exactly(size.size.height.value))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        return root
    }

    /**
     * Walks the laid-out tree depth first and keeps, in view order, each TextView whose own
     * visibility is VISIBLE.
     */
    private fun textViews(widget: GlanceAppWidget, size: WidgetSize, state: Any): List<TextView> {
        val out = mutableListOf<TextView>()
        fun walk(v: View) {
            if (v is TextView && v.visibility == View.VISIBLE) out += v
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(laidOut(widget, size, state))
        return out
    }

    private fun texts(widget: GlanceAppWidget, size: WidgetSize, state: Any) = textViews(widget, size, state).map { it.text.toString() }

    /** The laid-out height of the text [text]: 0 where the layout leaves it no room. */
    private fun heightOf(widget: GlanceAppWidget, size: WidgetSize, state: Any, text: String) =
        textViews(widget, size, state).first { it.text.toString() == text }.height

    /**
     * The failure message is the whole shown list, so a failing assert shows what was rendered.
     */
    private fun assertShows(shown: List<String>, vararg expected: String) =
        assertTrue(shown.toString(), shown.containsAll(expected.toList()))

    /**
     * Composes at the small size without measuring and reports whether any ProgressBar appears in
     * the tree.
     */
    private fun hasSpinner(widget: GlanceAppWidget, state: Any): Boolean {
        val views = runBlocking { widget.compose(app, size = WidgetSize.SMALL.size, state = state) }
        fun find(v: View): Boolean = v is ProgressBar ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        return find(views.apply(app, FrameLayout(app)))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // laid out as on a phone: real text sizes, at xxhdpi
    @Config(qualifiers = "xxhdpi")
    fun consumedWorkerFillsTheStateTheWidgetShows() {
        place(ConsumedWidgetReceiver::class.java)
        // Alcohol is 0 here, and the worker lists only protein, net carbs and fat as macros.
        prefs("consumedData" to """{"protein":"60","proteinGrams":"15","proteinTarget":"100","proteinPercentage":"33%",
            "netCarbs":"100","netCarbsGrams":"25","fat":"20","alcohol":"0","totalKcal":"180"}""",
            "nutrientsLength" to 2, "nutrientsName1" to "Iron", "nutrientsPercentage1" to "40%", "isUserLogout" to false)
        assertEquals(ListenableWorker.Result.success(), runWorker<ConsumedWorker>())
        val info = state(ConsumedInfoDefinition.INSTANCE) as ConsumedInfo.Available
        assertEquals(listOf("protein", "netCarbs", "fat"), info.data.macros.map { it.label })

        val large = texts(ConsumedGlanceWidget(), WidgetSize.LARGE, info)
        // The 15% shown is 15 g against the 100 g protein target, not the stored 33%.
        assertShows(large, "Consumed", "180", "kcal", "Protein", "15 / 100 g", "15%", "N/A", "Iron", "40%", "Added Sugars")
        // each size gives the value, the macros and (large) the nutrients room below the title row
        WidgetSize.entries.forEach { assertTrue(it.name, heightOf(ConsumedGlanceWidget(), it, info, "180") > 0) }
        assertTrue(heightOf(ConsumedGlanceWidget(), WidgetSize.MEDIUM, info, "Protein") > 0)
        assertTrue(heightOf(ConsumedGlanceWidget(), WidgetSize.LARGE, info, "Iron") > 0)
    }

    @Test
    fun consumedUnitsToggleAndDailyReport() {
        val id = place(ConsumedWidgetReceiver::class.java)
        prefs("consumedData" to """{"protein":"60","proteinPercentage":"33%","totalKcal":"60"}""", "isUserLogout" to false)
        runWorker<ConsumedWorker>()
        // The toggle writes show_kcals into the home-widget data, and the state in the store has
        // showKcals set without the worker being run again.
        runBlocking { UnitsToggleAction().onAction(app, id, actionParametersOf()) }
        assertTrue(HomeWidgetPlugin.getData(app).getBoolean("show_kcals", false))
        val info = state(ConsumedInfoDefinition.INSTANCE) as ConsumedInfo.Available
        assertTrue(info.showKcals)
        // with kcals shown, net carbs are labelled plain carbs
        assertShows(texts(ConsumedGlanceWidget(), WidgetSize.MEDIUM, info), "60 kcal", "33%", "Carbs")

        // The started activity carries the same moveDiary URI that MainActivityTest's tap delivers
        // to Dart.
        runBlocking { OpenDailyReportAction().onAction(app, id, actionParametersOf()) }
        assertEquals("https://fenrovo.com/moveDiary", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun remainingShowsKcalLeftAndAddsFood() {
        place(RemainingWidgetReceiver::class.java)
        // An integer progress of 75 is stored as the fraction 0.75.
        prefs("calculatedRemainingValue" to "450", "calculatedRemainingProgressBarvalueInt" to 75, "isUserLogout" to false)
        runWorker<RemainingWorker>()
        val info = state(RemainingInfoDefinition.INSTANCE) as RemainingInfo.Available
        assertEquals(0.75f, info.data.calculatedRemainingProgressBarValue)
        assertShows(texts(RemainingGlanceWidget(), WidgetSize.MEDIUM, info), "450", "kcal remaining", "Add Food")
        // Setting isOverKCals switches the wording from kcal remaining to kcal over.
        val over = info.copy(data = info.data.copy(isOverKCals = true))
        assertTrue(texts(RemainingGlanceWidget(), WidgetSize.SMALL, over).contains("kcal over"))
    }

    @Test
    fun fastingShowsTheRunningFastAndReschedulesItself() {
        place(FastingWidgetReceiver::class.java)
        val now = System.currentTimeMillis()
        // The fast started an hour ago and ends an hour from now, so it is running.
        prefs("fastName" to "16:8", "fastStartTimeMilliSecond" to (now - 3600_000L).toString(),
            "fastEndTimeMilliSecond" to (now + 3600_000L).toString(), "completedFastsValue" to "12", "isUserLogout" to false)
        runWorker<FastingWorker>()
        val info = state(FastingInfoDefinition.INSTANCE) as FastingInfo.Available
        assertTrue(info.data.isRunning)

        val large = texts(FastingGlanceWidget(), WidgetSize.LARGE, info)
        assertShows(large, "Fast in Progress", "Add Completed Fast", "Completed Fasts", "12", "No Data")
        // the countdown asks for a refresh when the fast ends
        val refresh = WorkManager.getInstance(app).getWorkInfosByTag(FastingWorker::class.java.name).get()
        assertFalse(refresh.isEmpty())
    }

    @Test
    fun fastingTitleFollowsTheFastsPhase() {
        fun fast(start: Long, end: Long) = FastingInfo.Available(
            com.fenrovo.fenrovo.homewidget.widgets.fasting.FastingData(0, "16:8", "0", start, end, "Not Repeating", false, "0", "No Data", "No Data", "No Data"),
            false
        )
        // Start and end of 0 mean no fast; a start an hour ahead makes the title Upcoming Fast.
        val none = fast(0, 0)
        assertFalse(none.data.isRunning)
        assertShows(texts(FastingGlanceWidget(), WidgetSize.SMALL, none), "No Fast Scheduled", "Start a Fast")
        val start = System.currentTimeMillis() + 3600_000L
        assertShows(texts(FastingGlanceWidget(), WidgetSize.MEDIUM, fast(start, start + 3600_000L)), "Upcoming Fast")
    }

    @Test
    fun loadingPlaceholderAndLoggedOutStates() {
        // The Loading state shows a spinner, and the empty state shows a prompt to open the app.
        assertTrue(hasSpinner(ConsumedGlanceWidget(), ConsumedInfo.Loading))
        assertTrue(texts(RemainingGlanceWidget(), WidgetSize.SMALL, RemainingInfoDefinition.emptyState)
            .contains("No data yet: open the app to load your day"))

        // a missing logout flag counts as logged out: every value becomes a placeholder
        place(RemainingWidgetReceiver::class.java)
        // No isUserLogout value is passed here, unlike the other tests.
        prefs("calculatedRemainingValue" to "450")
        runWorker<RemainingWorker>()
        val loggedOut = state(RemainingInfoDefinition.INSTANCE)
        assertFalse(texts(RemainingGlanceWidget(), WidgetSize.LARGE, loggedOut).contains("450"))
    }

    @Test
    fun receiversScheduleTheirWorker() {
        // onUpdate enqueues unique work named ConsumedWorker, and the query finds exactly one
        // entry.
        ConsumedWidgetReceiver().onUpdate(app, AppWidgetManager.getInstance(app), intArrayOf(1))
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("ConsumedWorker").get()
        assertEquals(1, work.size)
    }

    @Test
    fun macroPercentageOfTarget() {
        // The first amount is taken as a percentage of the second and rounded to a whole-number
        // text, with no cap: 50 of 200 is 25% and 300 of 200 is 150%. An empty amount gives 0%,
        // and a target of 0 or one that is not a number gives N/A.
        assertEquals("25%", percentageText("50", "200"))
        assertEquals("150%", percentageText("300", "200"))
        assertEquals("0%", percentageText("", "200"))
        assertEquals("N/A", percentageText("50", "0"))
        assertEquals("N/A", percentageText("50", "none"))
    }

    @Test
    fun glanceSizeChoice() {
        // A tall 200 by 400 dp widget counts as SMALL, a 300 by 300 dp one as LARGE, and MEDIUM's
        // own size maps back to MEDIUM.
        assertEquals(WidgetSize.SMALL, WidgetSize.fromSize(androidx.compose.ui.unit.DpSize(200.dp, 400.dp)))
        assertEquals(WidgetSize.MEDIUM, WidgetSize.fromSize(WidgetSize.MEDIUM.size))
        assertEquals(WidgetSize.LARGE, WidgetSize.fromSize(androidx.compose.ui.unit.DpSize(300.dp, 300.dp)))
    }

    /**
     * Turns a plain Int into a Dp, so the DpSize sizes in glanceSizeChoice read as 200.dp and the
     * like.
     */
    private val Int.dp get() = androidx.compose.ui.unit.Dp(toFloat())
}
