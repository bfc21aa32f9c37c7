/*
 * Stateless helpers for the widget code. They format a fast start time, convert a size to a cell
 * count, classify the screen's aspect ratio and the widget's size bucket, check whether any of the
 * app's nine widget providers has a placed widget, and map a nutrient index to a view slot. Screen
 * measurements come from Resources.getSystem() display metrics rather than from a context.
 * calculatePhoneRatio and calculateWidgetSize both derive their values from getScreenRectPx and
 * getScreenRectDp, which re-read the metrics on every call.
 */
package com.fenrovo.fenrovo.homewidget.utils

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.text.format.DateFormat

import com.fenrovo.android.gold.HomeWidgetConsumedLargeProvider
import com.fenrovo.android.gold.HomeWidgetConsumedMediumProvider
import com.fenrovo.android.gold.HomeWidgetConsumedSmallProvider
import com.fenrovo.android.gold.HomeWidgetFastingLargeProvider
import com.fenrovo.android.gold.HomeWidgetFastingMediumProvider
import com.fenrovo.android.gold.HomeWidgetFastingSmallProvider
import com.fenrovo.android.gold.HomeWidgetRemainingLargeProvider
import com.fenrovo.android.gold.HomeWidgetRemainingMediumProvider
import com.fenrovo.android.gold.HomeWidgetRemainingSmallProvider
import com.fenrovo.fenrovo.homewidget.views.PhonePxRatio
import com.fenrovo.fenrovo.homewidget.views.WidgetSize

import io.flutter.Log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeWidgetUtils {
    companion object {

        /**
         * The result is the time followed by " Start". A 24-hour device gives "14:05 Start", and a
         * 12-hour device gives "2:05 PM Start", with the AM/PM marker taken from the default
         * locale.
         */
        fun convertDateToString(currentTime: Date, context: Context): String {
            // Pick a 12- or 24-hour pattern to match the device setting
            val is24TimeFormat = DateFormat.is24HourFormat(context)
            val dateFormat = if(is24TimeFormat) "HH:mm" else "h:mm a"

            // Create a SimpleDateFormat instance with the specified pattern
            val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())

            // Format the current date and time
            return sdf.format(currentTime) + " Start"
        }

        /**
         * Finds the smallest n of at least 2 where 70n−30 reaches size, then returns n−1. For size
         * 180: at n=2, 110<180 so n becomes 3; at n=3, 180<180 is false, so it returns 2. Any size
         * of 110 or less returns 1.
         */
        fun getCellsForSize(size: Int): Int {
            var n = 2
            while (70 * n - 30 < size) {
                ++n
            }
            return n - 1
        }
        fun calculatePhoneRatio(): PhonePxRatio {
            val width = getScreenRectPx().width()
            val height = getScreenRectPx().height()
            val screenWidthPx = "[PX] screen width: $width , height: $height"
            val widthDp = "[DP] screen width: ${getScreenRectDp().width()} ," +
                " height: ${getScreenRectDp().height()}"
            // Height divided by width, so taller screens give larger ratios. 1920/1080 ≈ 1.78
            // gives Medium, and 2400/1080 ≈ 2.22 gives XXLarge. Landscape metrics give a ratio
            // below 1, which lands in Small.
            val ratio = (height.toDouble()) / width

            //print
            println(screenWidthPx)
            println(widthDp)
            println("Ratio: $ratio")

            //logic
            return when {
                (ratio < 1.7) -> {
                    println("It is less than 1.7 ratio")
                    PhonePxRatio.Small
                }
                (ratio < 1.8) -> {
                    println("It is less than 1.8 ratio")
                    PhonePxRatio.Medium
                }
                (ratio < 1.9) -> {
                    println("It is less than 1.9 ratio")
                    PhonePxRatio.Large
                }
                (ratio < 2.0) -> {
                    println("It is less than 2.0 ratio")
                    PhonePxRatio.XLarge
                }
                else -> {
                    println("It is more than 2.0 ratio")
                    PhonePxRatio.XXLarge
                }
            }
        }

        fun calculateWidgetSize(
            minWidth: Int,
            minHeight: Int
        ): WidgetSize {
            val heightPx = getScreenRectPx().height().toFloat()
            val widthPx = getScreenRectPx().width()
            val heightDp = getScreenRectDp().height().toFloat()
            val widthDp = getScreenRectDp().width().toFloat()

            // Any height above 2100 px uses 0.32 of the dp height, a height below 1200 px uses
            // 0.36, and anything else uses 0.41. For example, 2400 px at density 3 gives 800 dp ×
            // 0.32 = 256 dp.
            val heightSmallSize = when {
                (heightPx > 2300) -> heightDp * 0.32
                (heightPx > 2200) -> heightDp * 0.32
                (heightPx > 2100) -> heightDp * 0.32
                (heightPx < 1200) -> heightDp * 0.36
                else -> heightDp * 0.41
            }
            // With a 360 dp wide screen, the width threshold is 244.8 dp.
            val widthSmallSize = widthDp * 0.68
            // Width decides Small against the other two, and height then splits Medium from Large.
            // Using the numbers above, minWidth 250 with minHeight 200 gives Medium, minHeight 300
            // gives Large, and minWidth 200 gives Small at any height.
            return when {
                (minHeight <= heightSmallSize && minWidth > widthSmallSize) -> WidgetSize.Medium
                (minHeight > heightSmallSize && minWidth > widthSmallSize) -> WidgetSize.Large
                else -> WidgetSize.Small
            }
        }

        /**
         * Returns true as soon as any of the nine providers has at least one widget id.
         */
        fun hasInstalledWidgets(context: Context) : Boolean {
            val tag: String = "HomeWidgetUtils"
            try {
                val componentNames = listOf(
                    ComponentName(context, HomeWidgetConsumedSmallProvider::class.java),
                    ComponentName(context, HomeWidgetConsumedMediumProvider::class.java),
                    ComponentName(context, HomeWidgetConsumedLargeProvider::class.java),
                    ComponentName(context, HomeWidgetRemainingSmallProvider::class.java),
                    ComponentName(context, HomeWidgetRemainingMediumProvider::class.java),
                    ComponentName(context, HomeWidgetRemainingLargeProvider::class.java),
                    ComponentName(context, HomeWidgetFastingSmallProvider::class.java),
                    ComponentName(context, HomeWidgetFastingMediumProvider::class.java),
                    ComponentName(context, HomeWidgetFastingLargeProvider::class.java),
                )

                val widgetManager = AppWidgetManager.getInstance(context)
                componentNames.forEach { componentName ->
                    // any placed widget of this provider counts
                    if (widgetManager.getAppWidgetIds(componentName).isNotEmpty()) {
                        return true
                    }
                }
            }catch (throwable: Error){
                Log.e(tag, "Could not get installed widgets: " + throwable.message)
            }
            return false
        }

        /** The screen in pixels. */
        fun getScreenRectPx(): Rect {
            // The system Resources describe the whole display, independent of any app
            // configuration.
            val metrics = Resources.getSystem().displayMetrics
            return Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
        }

        /** The screen in dp. */
        fun getScreenRectDp(): Rect {
            val metrics = Resources.getSystem().displayMetrics
            // Division truncates to whole dp. For example, 1080 px at density 2.75 gives 392.7,
            // which becomes 392.
            return Rect(0, 0, (metrics.widthPixels / metrics.density).toInt(), (metrics.heightPixels / metrics.density).toInt())
        }

        /**
         * There are total 8 views
         */
        fun createViewIndex(index: Int): Int {
            // Indices 0–3 fill the even slots 0, 2, 4 and 6, while 4, 5 and 6 fill the odd slots
            // 1, 3 and 5. Every index above 6 maps to slot 7. A negative index is doubled, so -1
            // gives -2.
            return when (index) {
                in Int.MIN_VALUE..3 -> {
                    index * 2
                }
                4 -> {
                    1
                }
                5 -> {
                    3
                }
                6 -> {
                    5
                }
                else -> {
                    7
                }
            }
        }
    }
}
