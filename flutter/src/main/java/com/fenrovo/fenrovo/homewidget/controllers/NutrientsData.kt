/*
 * Fills one nutrient row of a home-screen widget per call, using a row count loaded at
 * construction and per-row values read from the "HomeWidgetPreferences" shared preferences. The
 * caller runs setHighlightedNutrients once for each row index, and all writes go into the
 * RemoteViews it passes in. Rows at or past the loaded count are hidden. Rows with a value of 100
 * or more swap the progress bar for a "full" or an "over" indicator, chosen by a stored colour
 * string.
 */
package com.fenrovo.fenrovo.homewidget.controllers

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.RemoteViews
import com.fenrovo.fenrovo.R
import com.fenrovo.fenrovo.homewidget.items.ConsumedData
import com.fenrovo.fenrovo.homewidget.utils.HomeWidgetAPI
import com.fenrovo.fenrovo.homewidget.utils.HomeWidgetUtils

class NutrientsData(context: Context) {
    /**
     * Loaded once here, so a change in the stored consumed data only shows up in a new instance.
     */
    private val consumedData: ConsumedData = HomeWidgetAPI(context).loadConsumedData()
    private val sharedPref: SharedPreferences = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
    /**
     * Number of rows to show; indexes from this value upward are hidden.
     */
    private var nutrientsLength = consumedData.nutrientsLength

    // VIEWS IDS FOR NUTRIENTS
    private val nutrientsllList = arrayListOf(
        R.id.nutrients_ll0,
        R.id.nutrients_ll1,
        R.id.nutrients_ll2,
        R.id.nutrients_ll3,
        R.id.nutrients_ll4,
        R.id.nutrients_ll5,
        R.id.nutrients_ll6,
        R.id.nutrients_ll7
    )
    /**
     * These view-ID lists run in parallel, each holding eight entries. Position n in every list is
     * the same row, and all are read with the same viewIndex, so adding a row means extending
     * every list.
     */
    private val nutrientsNameList = arrayListOf(
        R.id.nutrientsName0,
        R.id.nutrientsName1,
        R.id.nutrientsName2,
        R.id.nutrientsName3,
        R.id.nutrientsName4,
        R.id.nutrientsName5,
        R.id.nutrientsName6,
        R.id.nutrientsName7
    )
    /**
     * Fallback names used when no name is stored. Unlike the view-ID lists, these are read with
     * the raw index, not viewIndex.
     */
    private val nutrientsDefaultNameList = arrayListOf(
        "Added Sugars",
        "Vitamin C",
        "Caffiene",
        "Vitamin B12",
        "Fat",
        "Folate",
        "Iron",
        "Potassium"
    )
    private val nutrientsValueTextList = arrayListOf(
        R.id.nutrientsValueText0,
        R.id.nutrientsValueText1,
        R.id.nutrientsValueText2,
        R.id.nutrientsValueText3,
        R.id.nutrientsValueText4,
        R.id.nutrientsValueText5,
        R.id.nutrientsValueText6,
        R.id.nutrientsValueText7
    )
    private val nutrientsValueList = arrayListOf(
        R.id.nutrientsValue0,
        R.id.nutrientsValue1,
        R.id.nutrientsValue2,
        R.id.nutrientsValue3,
        R.id.nutrientsValue4,
        R.id.nutrientsValue5,
        R.id.nutrientsValue6,
        R.id.nutrientsValue7
    )
    private val nutrientsValueOverList = arrayListOf(
        R.id.nutrientsValueOver0,
        R.id.nutrientsValueOver1,
        R.id.nutrientsValueOver2,
        R.id.nutrientsValueOver3,
        R.id.nutrientsValueOver4,
        R.id.nutrientsValueOver5,
        R.id.nutrientsValueOver6,
        R.id.nutrientsValueOver7
    )
    private val nutrientsValueFullList = arrayListOf(
        R.id.nutrientsValueFull0,
        R.id.nutrientsValueFull1,
        R.id.nutrientsValueFull2,
        R.id.nutrientsValueFull3,
        R.id.nutrientsValueFull4,
        R.id.nutrientsValueFull5,
        R.id.nutrientsValueFull6,
        R.id.nutrientsValueFull7
    )




    /**
     * Reads the name, percentage text, value and colour for this index from preferences. It then
     * shows exactly one of three indicators: the progress bar, the "full" view or the "over" view.
     */
    fun setHighlightedNutrients(remoteView: RemoteViews, index: Int){
        val viewIndex = HomeWidgetUtils.createViewIndex(index)
        if(index < nutrientsLength){
            remoteView.setViewVisibility(nutrientsllList[viewIndex],View.VISIBLE)
            // A missing key reads as 0, which takes the progress-bar branch and shows an empty
            // bar.
            val nutrientValue = sharedPref.getInt("nutrientsValue$index",0)
            // The default name is used both when the key is absent and when the stored string is
            // null.
            remoteView.setTextViewText(nutrientsNameList[viewIndex],sharedPref.getString("nutrientsName$index",nutrientsDefaultNameList[index]) ?: nutrientsDefaultNameList[index])
            remoteView.setTextViewText(nutrientsValueTextList[viewIndex],sharedPref.getString("nutrientsPercentage$index","N/A") ?: "N/A")

            // For example, a value of 120 hides the bar. If the stored colour is "Green" the full
            // view is shown; any other string, including the "Normal" default for a missing key,
            // shows the over view.
            if(nutrientValue >= 100){
                remoteView.setViewVisibility(nutrientsValueList[viewIndex],View.GONE)
                if(sharedPref.getString("nutrientsProgressColor$index", "Normal")=="Green"){
                    remoteView.setViewVisibility(nutrientsValueOverList[viewIndex],View.GONE)
                    remoteView.setViewVisibility(nutrientsValueFullList[viewIndex],View.VISIBLE)
                }else{
                    remoteView.setViewVisibility(nutrientsValueOverList[viewIndex],View.VISIBLE)
                    remoteView.setViewVisibility(nutrientsValueFullList[viewIndex],View.GONE)
                }
            }else{
                // The maximum is 100, so a value of 45 fills 45% of the bar.
                remoteView.setProgressBar(nutrientsValueList[viewIndex],100,nutrientValue,false)
                remoteView.setViewVisibility(nutrientsValueList[viewIndex],View.VISIBLE)
                remoteView.setViewVisibility(nutrientsValueFullList[viewIndex],View.GONE)
                remoteView.setViewVisibility(nutrientsValueOverList[viewIndex],View.GONE)
            }

        }else{

            // INVISIBLE keeps the row's layout space, so the rows that are shown stay in place;
            // GONE would collapse it.
            remoteView.setViewVisibility(nutrientsllList[viewIndex],View.INVISIBLE)
        }


    }

}
