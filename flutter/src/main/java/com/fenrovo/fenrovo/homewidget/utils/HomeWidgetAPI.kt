/*
 * Reads the values stored through the home_widget plugin and packs them into ConsumedData,
 * FastingData or RemainingData for the widget views. All three loaders read from the same
 * SharedPreferences instance, which is obtained once when the object is built. Every key has a
 * default, so a widget drawn before any data is written still shows zeros, "No Data", "Not
 * Repeating" or "kcal". The loaders only read the preferences, so they can be called in any order.
 */
package com.fenrovo.fenrovo.homewidget.utils

import android.content.Context
import android.content.SharedPreferences

import com.fenrovo.fenrovo.homewidget.items.ConsumedData
import com.fenrovo.fenrovo.homewidget.items.FastingData
import com.fenrovo.fenrovo.homewidget.items.RemainingData
import com.fenrovo.fenrovo.homewidget.model.HomeWidgetDataKey

import es.antonborri.home_widget.HomeWidgetPlugin

@Suppress("unused")
class HomeWidgetAPI(context: Context) {

    /**
     * This is the plugin's preference store, obtained from the supplied context.
     */
    private val homeWidgetDataFromFlutter: SharedPreferences = HomeWidgetPlugin.getData(context)

    fun loadConsumedData(): ConsumedData {
        val consumedDataModel = ConsumedData().apply {
            // The !! only asserts on the platform type. With a non-null default, getString returns
            // that default when the key is absent. A value stored under the key with another type
            // throws ClassCastException.
            protein =
                homeWidgetDataFromFlutter.getString(HomeWidgetDataKey.protein, "0")!!
            this.netCarbs =
                homeWidgetDataFromFlutter.getString(HomeWidgetDataKey.netCarbs, "0")!!
            fat = homeWidgetDataFromFlutter.getString(HomeWidgetDataKey.fat, "0")!!
            alcohol =
                homeWidgetDataFromFlutter.getString(HomeWidgetDataKey.alcohol, "0")!!
            totalKcal =
                homeWidgetDataFromFlutter.getString(HomeWidgetDataKey.totalKcal, "0")!!
            proteinPercentage = homeWidgetDataFromFlutter.getString(
                HomeWidgetDataKey.proteinPercentage,
                "0%"
            )!!
            this.netCarbsPercentage = homeWidgetDataFromFlutter.getString(
                HomeWidgetDataKey.netCarbsPercentage,
                "0%"
            )!!
            fatPercentage = homeWidgetDataFromFlutter.getString(
                HomeWidgetDataKey.fatPercentage, "0%")!!
            alcoholPercentage = homeWidgetDataFromFlutter.getString(
                HomeWidgetDataKey.alcoholPercentage, "0%")!!
            foodUnit =
                homeWidgetDataFromFlutter.getString(HomeWidgetDataKey.foodUnit, "kcal")!!
            // Defaults to 8 when nothing has been stored under nutrientsLength.
            nutrientsLength = homeWidgetDataFromFlutter.getInt(
                HomeWidgetDataKey.nutrientsLength, 8)
            // Both flags default to false, so a missing entry reads as loaded and logged in.
            isLoading = homeWidgetDataFromFlutter.getBoolean(HomeWidgetDataKey.isLoading, false)
            isUserLogout = homeWidgetDataFromFlutter.getBoolean(HomeWidgetDataKey.isUserLogout, false)
        }
        return consumedDataModel
    }

    fun loadFastingData(): FastingData {
        val fastingDataModel = FastingData().apply {
            fastingId = homeWidgetDataFromFlutter.getInt(HomeWidgetDataKey.fastingId, 0)
            fastStartTimeMilliSecond = homeWidgetDataFromFlutter.getString(
                HomeWidgetDataKey.fastStartTimeMilliSecond,
                0.toString()
            )!!.toDouble()
            fastEndTimeMilliSecond = homeWidgetDataFromFlutter.getString(
                HomeWidgetDataKey.fastEndTimeMilliSecond,
                0.toString()
            )!!.toDouble()
            // A missing repeat rule falls back to the display text "Not Repeating".
            fastRepeatRule =
                homeWidgetDataFromFlutter.getString(HomeWidgetDataKey.fastRepeatRule, "Not Repeating")!!
            fastOpenEnded = homeWidgetDataFromFlutter.getBoolean(HomeWidgetDataKey.fastOpenEnded, false)
            completedFastsValue = homeWidgetDataFromFlutter.getString(
                HomeWidgetDataKey.completedFastsValue, "0")!!
            // The statistic strings are kept as preformatted text, and each defaults to "No Data".
            longestFastValue = homeWidgetDataFromFlutter.getString(
                HomeWidgetDataKey.longestFastValue, "No Data")!!
            totalTimeFastingValue = homeWidgetDataFromFlutter.getString(
                HomeWidgetDataKey.totalTimeFastingValue, "No Data")!!
            sevenFastAverageValue = homeWidgetDataFromFlutter.getString(
                HomeWidgetDataKey.sevenFastAverageValue, "No Data")!!
        }
        return fastingDataModel
    }

    fun loadRemainingData(): RemainingData {
        val remainingDataModel = RemainingData().apply {
            // The remaining value is text with default "0". foodUnit shares its key with the
            // consumed section, so both widgets show the same unit.
            calculatedRemainingValue = homeWidgetDataFromFlutter.getString(HomeWidgetDataKey.calculatedRemainingValue, "0")!!
            foodUnit = homeWidgetDataFromFlutter.getString(HomeWidgetDataKey.foodUnit, "kcal")!!
            isOverKCals = homeWidgetDataFromFlutter.getBoolean(HomeWidgetDataKey.isOverKCals, false)
            // Progress is an Int that defaults to 0 when the entry is absent.
            calculatedRemainingProgressBarvalueInt = homeWidgetDataFromFlutter.getInt(
                HomeWidgetDataKey.calculatedRemainingProgressBarvalueInt,0)
            nutrientsLength = homeWidgetDataFromFlutter.getInt(HomeWidgetDataKey.nutrientsLength, 8)
            isLoading = homeWidgetDataFromFlutter.getBoolean(HomeWidgetDataKey.isLoading, false)
            isUserLogout = homeWidgetDataFromFlutter.getBoolean(HomeWidgetDataKey.isUserLogout, false)
        }
        return remainingDataModel
    }
}
