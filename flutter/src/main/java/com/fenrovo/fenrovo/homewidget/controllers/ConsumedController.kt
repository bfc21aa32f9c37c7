/*
 * Fills a nutrition widget's RemoteViews from consumed-food data that is loaded once, when the
 * controller is built. Callers pass the same RemoteViews to setConsumedTextValues for labels and
 * percentages, setPieChartData for the chart and its padding, and setOnClickEvents for tap
 * targets. setPieChartData first turns the nonzero macro values into calList, then picks a chart
 * drawer by how many entries it holds. Padding comes from the phone size class, either as fixed
 * values or as fractions of the widget's minimum width and height.
 */
package com.fenrovo.fenrovo.homewidget.controllers

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import com.fenrovo.fenrovo.MainActivity
import com.fenrovo.fenrovo.R
import com.fenrovo.fenrovo.homewidget.items.PieData
import com.fenrovo.fenrovo.homewidget.items.drawChartFourData
import com.fenrovo.fenrovo.homewidget.items.drawChartOneData
import com.fenrovo.fenrovo.homewidget.items.drawChartThreeData
import com.fenrovo.fenrovo.homewidget.items.drawChartTwoData
import com.fenrovo.fenrovo.homewidget.items.invisibleAllPie
import com.fenrovo.fenrovo.homewidget.utils.HomeWidgetAPI
import com.fenrovo.fenrovo.homewidget.views.PhonePxRatio
import com.fenrovo.fenrovo.homewidget.views.WidgetSize

import es.antonborri.home_widget.HomeWidgetLaunchIntent

open class ConsumedController(
    private val context: Context,
    private val widgetSize: WidgetSize,
    private val phoneSize: PhonePxRatio,
    private val minWidth: Int,
    private val minHeight: Int
) {
    /**
     * Read during construction, so every later call shows the values as they were when this
     * controller was created.
     */
    private val consumedData = HomeWidgetAPI(context).loadConsumedData()
    /**
     * Filled only by initCalList and never cleared, so its size is the count of nonzero macros
     * after a single setPieChartData call.
     */
    private var calList = mutableListOf<PieData>()

    /**
     * isSizeFull is true when all four macros are present. Example: XLarge with minWidth 200 and
     * minHeight 300 gives 48 on left and right, and top and bottom of 9 when full or 12 otherwise.
     * Size classes outside the five listed leave padding unchanged.
     */
    private fun addSmallWidgetPadding(remoteView: RemoteViews, isSizeFull: Boolean) {
        when(phoneSize) {
            PhonePxRatio.Small -> setPaddingValuesForSmallWidget(remoteView, 36, if(isSizeFull) 0 else 6)
            PhonePxRatio.Medium -> setPaddingValuesForSmallWidget(remoteView, 36, if(isSizeFull) 4 else 10)
            PhonePxRatio.Large -> setPaddingValuesForSmallWidget(remoteView, 41, if(isSizeFull) 7 else 13)
            PhonePxRatio.XLarge -> setPaddingValuesForSmallWidget(remoteView, (minWidth * 0.240).toInt(), if(isSizeFull) (minHeight * 0.030).toInt() else (minHeight * 0.040).toInt())
            PhonePxRatio.XXLarge -> setPaddingValuesForSmallWidget(remoteView, (minWidth * 0.240).toInt(), if(isSizeFull) (minHeight * 0.030).toInt() else (minHeight * 0.040).toInt())
            else -> {}
        }
    }
    /**
     * Appends in a fixed order (alcohol, netCarbs, protein, fat) and skips zero values, so the
     * chart drawers see only the segments that exist.
     */
    private fun initCalList() {
        if(consumedData.getAlcoholValue() != 0) calList.add(PieData("alcohol", consumedData.getAlcoholValue()))
        if(consumedData.getNetCarbsValue() != 0) calList.add(PieData("netCarbs", consumedData.getNetCarbsValue()))
        if(consumedData.getProteinValue() != 0) calList.add(PieData("protein", consumedData.getProteinValue()))
        if(consumedData.getFatValue() != 0) calList.add(PieData("fat", consumedData.getFatValue()))
    }
    /**
     * isIncludesAlcohol is true only when all four macros are nonzero, so alcohol alone with fewer
     * than four entries still takes the false branch. Example: XLarge with minHeight 500 and the
     * flag set gives top 21 and bottom 20, else 22 and 21.
     */
    private fun setPaddingValuesForLargeWidget(remoteView: RemoteViews, isIncludesAlcohol: Boolean) {
        when(phoneSize) {
            PhonePxRatio.Small -> remoteView.setViewPadding(R.id.consumed_medium_ll, 26, if(isIncludesAlcohol) 4 else 34, 34, if(isIncludesAlcohol) 12 else 22)
            PhonePxRatio.Medium -> remoteView.setViewPadding(R.id.consumed_medium_ll, 26, if(isIncludesAlcohol) 44 else 84, 34, if(isIncludesAlcohol) 92 else 32)
            PhonePxRatio.Large -> remoteView.setViewPadding(R.id.consumed_medium_ll, 26, if(isIncludesAlcohol) 64 else 84, 34, if(isIncludesAlcohol) 92 else 32)
            PhonePxRatio.XLarge -> remoteView.setViewPadding(R.id.consumed_medium_ll, 26, if(isIncludesAlcohol) (minHeight * 0.0420).toInt() else (minHeight * 0.0440).toInt(), 24, if(isIncludesAlcohol) (minHeight * 0.0400).toInt() else (minHeight * 0.0420).toInt())
            PhonePxRatio.XXLarge -> remoteView.setViewPadding(R.id.consumed_medium_ll, 26, if(isIncludesAlcohol) (minHeight * 0.0420).toInt() else (minHeight * 0.0440).toInt(), 24, if(isIncludesAlcohol) (minHeight * 0.0400).toInt() else (minHeight * 0.0420).toInt())
            else -> {}
        }
    }
    /**
     * The first value goes to left and right and the second to top and bottom, as setViewPadding
     * takes left, top, right, bottom. The alcohol row gets one extra pixel at the bottom.
     */
    private fun setPaddingValuesForSmallWidget(remoteView: RemoteViews, verticalPadding: Int, horizontalPadding: Int) {
        remoteView.setViewPadding(R.id.consumed_small_protein_ll, verticalPadding, horizontalPadding, verticalPadding, horizontalPadding)
        remoteView.setViewPadding(R.id.consumed_small_fat_ll, verticalPadding, horizontalPadding, verticalPadding, horizontalPadding)
        remoteView.setViewPadding(R.id.consumed_small_carbs_ll, verticalPadding, horizontalPadding, verticalPadding, horizontalPadding)
        remoteView.setViewPadding(R.id.consumed_alcohol_ll, verticalPadding, horizontalPadding, verticalPadding, horizontalPadding+1)
    }
    /**
     * Fat text is written to both the bordered and the borderless fat views; the alcohol branch
     * below decides which of them is visible.
     */
    fun setConsumedTextValues(remoteView: RemoteViews) {
        remoteView.setTextViewText(R.id.consumed_total_cal, consumedData.totalKcal)
        remoteView.setTextViewText(R.id.consumed_food_unit, consumedData.foodUnit)
        remoteView.setTextViewText(R.id.consumed_protein_value_text, "${consumedData.protein} ${consumedData.foodUnit}")
        remoteView.setTextViewText(R.id.consumed_netcarbs_value_text, "${consumedData.netCarbs} ${consumedData.foodUnit}")
        remoteView.setTextViewText(R.id.consumed_fat_value_text, "${consumedData.fat} ${consumedData.foodUnit}")
        remoteView.setTextViewText(R.id.consumed_fat_without_value_text, "${consumedData.fat} ${consumedData.foodUnit}")
        // Alcohol is shown only when nonzero, and the bordered fat row is swapped in with it so
        // the rows stay separated.
        if (consumedData.getAlcoholValue() != 0) {
            remoteView.setViewVisibility(R.id.consumed_alcohol_ll, View.VISIBLE)
            remoteView.setTextViewText(R.id.consumed_alcohol_value_text, "${consumedData.alcohol} ${consumedData.foodUnit}")
            remoteView.setViewVisibility(R.id.consumed_fat_with_border_ll, View.VISIBLE)
            remoteView.setViewVisibility(R.id.consumed_fat_without_border_ll, View.GONE)
            // The percentage views exist only in the non-Small layouts, so Small widgets skip
            // them.
            if(widgetSize != WidgetSize.Small)
                remoteView.setTextViewText(R.id.consumed_medium_alcohol_percentage_text, "${consumedData.alcoholPercentage}")
        } else {
            remoteView.setViewVisibility(R.id.consumed_alcohol_ll, View.GONE)
            remoteView.setViewVisibility(R.id.consumed_fat_with_border_ll, View.GONE)
            remoteView.setViewVisibility(R.id.consumed_fat_without_border_ll, View.VISIBLE)
        }
        if(widgetSize != WidgetSize.Small) {
            remoteView.setTextViewText(R.id.consumed_large_title, "Consumed (${consumedData.foodUnit})")
            remoteView.setTextViewText(R.id.consumed_medium_protein_percentage_text, "${consumedData.proteinPercentage}")
            remoteView.setTextViewText(R.id.consumed_medium_netcarbs_percentage_text, "${consumedData.netCarbsPercentage}")
            remoteView.setTextViewText(R.id.consumed_medium_fat_percentage_text, "${consumedData.fatPercentage}")
            remoteView.setTextViewText(R.id.consumed_medium_fat_without_percentage_text, "${consumedData.fatPercentage}")
        }
    }
    /**
     * If setting the whole-widget tap throws, the pie button tap is not set either, because both
     * steps share one try block. Errors are only printed.
     */
    fun setOnClickEvents(remoteView: RemoteViews) {
        try {
            setWidgetScreenClickEvent(remoteView)
            val pieAction = HomeWidgetLaunchIntent.getActivity(context, MainActivity::class.java, Uri.parse("https://fenrovo.com/moveDiary"))
            remoteView.setOnClickPendingIntent(R.id.consumed_pie_chart_button, pieAction)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Must run after construction, and calls initCalList itself, so calling it more than once
     * appends duplicate entries. All pie views are hidden before one layout is chosen, so a
     * previous chart does not remain visible.
     */
    fun setPieChartData(remoteView: RemoteViews) {
        initCalList()
        invisibleAllPie(remoteView)
        if(widgetSize == WidgetSize.Small) addSmallWidgetPadding(remoteView, calList.size == 4)
        else if(widgetSize == WidgetSize.Large)	setPaddingValuesForLargeWidget(remoteView, calList.size == 4)
        // Example: protein 20, fat 10, netCarbs and alcohol 0 gives two entries, so
        // drawChartTwoData draws them. Zero entries shows the empty chart view instead. The
        // four-entry drawer reads values straight from consumedData rather than calList.
        when (calList.size) {
            0 -> remoteView.setViewVisibility(R.id.consumed_pie_chart_empty, View.VISIBLE)
            1 -> drawChartOneData(calList.first(), remoteView)
            2 -> drawChartTwoData(calList, remoteView, consumedData)
            3 -> drawChartThreeData(calList, remoteView, consumedData)
            4 -> drawChartFourData(remoteView, consumedData)
            else -> remoteView.setViewVisibility(R.id.consumed_pie_chart_empty, View.VISIBLE)
        }
    }
    /**
     * Makes a tap anywhere on the container open MainActivity with the launch URI below.
     */
    fun setWidgetScreenClickEvent(remoteView: RemoteViews) {
        val openAppAction = HomeWidgetLaunchIntent.getActivity(context, MainActivity::class.java, Uri.parse("https://fenrovo.com/Empty"))
        remoteView.setOnClickPendingIntent(R.id.consumed_container, openAppAction)
    }
}
