/*
 * Sets up the calorie-remaining section of a home widget through a RemoteViews passed in by the
 * caller. Taps are wired to open MainActivity with deep-link URIs built by the home_widget
 * plugin's launch intent. Paddings are scaled from minHeight according to phoneSize. Text, colour
 * and progress come from RemainingData, which is loaded once when the controller is created. Each
 * method writes its own views independently, so callers choose which parts to apply.
 */
package com.fenrovo.fenrovo.homewidget.controllers

import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.fenrovo.fenrovo.MainActivity
import com.fenrovo.fenrovo.R
import com.fenrovo.fenrovo.homewidget.items.RemainingData
import com.fenrovo.fenrovo.homewidget.utils.HomeWidgetAPI
import com.fenrovo.fenrovo.homewidget.views.PhonePxRatio
import es.antonborri.home_widget.HomeWidgetLaunchIntent

/**
 * With the default phoneSize and minHeight of 0, every padding setPaddingValues computes comes out
 * as 0.
 */
open class RemainingController(private val context: Context, private val phoneSize: PhonePxRatio = PhonePxRatio.Small, private val minHeight: Int = 0) {
    /**
     * Read once at construction, so showing newer data needs a new controller.
     */
    private val remainingData: RemainingData = HomeWidgetAPI(context).loadRemainingData()
    fun setOnClickEvents(remoteView: RemoteViews){
        // Both bindings share one try block. If the container binding throws, the add-food button
        // is left unbound, and the error is only logged.
        try {

            setWidgetScreenClickEvent(remoteView)

            // Add Food Button
            val addFoodButton: PendingIntent = HomeWidgetLaunchIntent.getActivity(
                context,
                MainActivity::class.java,
                Uri.parse("https://nutrition-tracker.example/moveAddFood")
            )
            remoteView.setOnClickPendingIntent(R.id.remaining_add_food_button,addFoodButton)
        }catch (e: Exception){
            Log.e("RemainingController", "setOnClickEvents: ${e.message}")
            e.printStackTrace()
        }

    }

    /**
     * Makes a tap anywhere on the container open MainActivity. Its URI differs from the add-food
     * button's, so each tap has its own pending intent.
     */
    fun setWidgetScreenClickEvent(remoteView: RemoteViews){
        val remainingContainerOnClick: PendingIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            Uri.parse("https://nutrition-tracker.example/Empty")
        )
        remoteView.setOnClickPendingIntent(R.id.remaining_container,remainingContainerOnClick)

    }

    /**
     * Sets the top padding of the top row and the bottom padding of the outer row as fractions of
     * minHeight, truncated by toInt. For example, Small with minHeight 200 gives 3 (3.1) and 21
     * (21.1). Large, XLarge and XXLarge use the same factors. Any other size leaves the padding
     * unchanged.
     */
    fun setPaddingValues(remoteView: RemoteViews){
        when (phoneSize){
            PhonePxRatio.Small -> {
                remoteView.setViewPadding(R.id.remaining_medium_top_ll, 0, (minHeight * 0.0155).toInt(), 0, 0)
                remoteView.setViewPadding(R.id.remaining_medium_top_all_ll, 0, 0,0, (minHeight * 0.1055).toInt())

            }
            PhonePxRatio.Medium -> {
                remoteView.setViewPadding(R.id.remaining_medium_top_ll, 0, (minHeight * 0.0455).toInt(), 0, 0)
                remoteView.setViewPadding(R.id.remaining_medium_top_all_ll, 0, 0,0, (minHeight * 0.2055).toInt())
            }
            PhonePxRatio.Large -> {
                remoteView.setViewPadding(R.id.remaining_medium_top_ll, 0, (minHeight * 0.0255).toInt(), 0, 0)
                remoteView.setViewPadding(R.id.remaining_medium_top_all_ll, 0, 0,0, (minHeight * 0.0755).toInt())
            }
            PhonePxRatio.XLarge -> {
                remoteView.setViewPadding(R.id.remaining_medium_top_ll, 0, (minHeight * 0.0255).toInt(), 0, 0)
                remoteView.setViewPadding(R.id.remaining_medium_top_all_ll, 0, 0,0, (minHeight * 0.0755).toInt())
            }
            PhonePxRatio.XXLarge -> {
                remoteView.setViewPadding(R.id.remaining_medium_top_ll, 0, (minHeight * 0.0255).toInt(), 0, 0)
                remoteView.setViewPadding(R.id.remaining_medium_top_all_ll, 0, 0,0, (minHeight * 0.0755).toInt())
            }
            else -> {}
        }
    }

    /**
     * Sets the remaining text, its colour and suffix, the unit, and which bar is visible. Progress
     * is always written to the normal bar on a 0–100 scale, even when that bar is hidden.
     */
    fun setRemainingValues(remoteView: RemoteViews) {
        // REMAINING VALUE (TEXTVIEW)
        remoteView.setTextViewText(R.id.remaining_remaining_value,remainingData.calculatedRemainingValue)

        // IF OVER MAKING IT RED
        if(remainingData.isOverKCals){
            remoteView.setTextColor(R.id.remaining_remaining_value,Color.parseColor("#cc3333"))
            remoteView.setTextViewText(R.id.remaining_isOverCal," over")

            // SHOW THE RED BAR AND REMOVE THE GREEN
            remoteView.setViewVisibility(R.id.remaining_progress_bar_over,View.VISIBLE)
            // Only one of the two bars is visible at a time; the branch below does the reverse.
            remoteView.setViewVisibility(R.id.remaining_progress_bar,View.GONE)
        }else{
            // Takes the normal colour from app resources, so the text does not keep the over
            // colour from an earlier update.
            remoteView.setTextColor(R.id.remaining_remaining_value,context.resources.getColor(R.color.remainingValueColor))
            remoteView.setTextViewText(R.id.remaining_isOverCal," remaining")

            // THIS MEANS THAT THE USER IS NOT OVER HIS DAILY KCAL AND SHOULD BE GREEN
            remoteView.setViewVisibility(R.id.remaining_progress_bar_over,View.GONE)
            remoteView.setViewVisibility(R.id.remaining_progress_bar,View.VISIBLE)
        }

        // KCAL UNIT SUPPOSE TO CHANGE ACCORDING TO THE CONSUMED UNIT
        remoteView.setTextViewText(R.id.remaining_kcal_unit,remainingData.foodUnit)


        // PROGRESS BAR VALUES
        remoteView.setProgressBar(R.id.remaining_progress_bar,100,remainingData.calculatedRemainingProgressBarvalueInt,false)
    }

}
