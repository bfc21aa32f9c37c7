/*
 * Holds the string names of the SharedPreferences entries that the widget code reads, plus a log
 * tag and a preference name. HomeWidgetAPI passes these constants as keys when it loads each
 * section's data, so each value here must match the key the writing side uses. The keys are
 * grouped into consumed, fasting, remaining and no-data sections. foodUnit, nutrientsLength,
 * isLoading and isUserLogout are read by both the consumed and remaining loaders.
 */
package com.fenrovo.fenrovo.homewidget.model

@Suppress("unused", "VariableNaming", "ObjectPropertyName", "HardCodeStringLiteral")
class HomeWidgetDataKey{
    companion object {
        //shared preference name
        const val HomeWidgetPreferences = "HomeWidgetPreferences"

        //log tag
        const val TAG = "WidgetData"

        //shared preference key
        const val preferenceName = "fenrovo"

        //related to consume section
        const val protein = "protein"
        const val netCarbs = "netCarbs"
        const val fat = "fat"
        const val alcohol = "alcohol"
        const val totalKcal = "totalKcal"
        /**
         * Percentage entries are read as strings that include the sign; a missing one defaults to
         * "0%".
         */
        const val proteinPercentage = "proteinPercentage"
        const val netCarbsPercentage = "netCarbsPercentage"
        const val fatPercentage = "fatPercentage"
        const val alcoholPercentage = "alcoholPercentage"
        const val foodUnit = "foodUnit"
        /**
         * Read with getInt and defaults to 8 when the entry is absent.
         */
        const val nutrientsLength = "nutrientsLength"
        const val isLoading = "isLoading"
        const val isUserLogout = "isUserLogout"

        //related to fasting section
        const val fastingId = "fastingId"
        /**
         * Both fast times are stored as strings, and loadFastingData parses them to Double.
         */
        const val fastStartTimeMilliSecond = "fastStartTimeMilliSecond"
        const val fastEndTimeMilliSecond = "fastEndTimeMilliSecond"
        const val fastRepeatRule = "fastRepeatRule"
        const val fastOpenEnded = "fastOpenEnded"
        const val completedFastsValue = "completedFastsValue"
        const val longestFastValue = "longestFastValue"
        const val totalTimeFastingValue = "totalTimeFastingValue"
        const val sevenFastAverageValue = "sevenFastAverageValue"

        //related to remaining section
        const val calculatedRemainingValue = "calculatedRemainingValue"
        /**
         * Read with getInt rather than getString and defaults to 0.
         */
        const val calculatedRemainingProgressBarvalueInt = "calculatedRemainingProgressBarvalueInt"
        const val isOverKCals = "isOverKCals"

        //related to no data section
        const val noData = "noData"
        const val nutrientsValue = "nutrientsValue"
        const val nutrientsName = "nutrientsName"
        const val nutrientsPercentage = "nutrientsPercentage"
        const val nutrientsProgressColor = "nutrientsProgressColor"

        const val fenrovoLink = "https://nutrition-app.example/"
    }
}
