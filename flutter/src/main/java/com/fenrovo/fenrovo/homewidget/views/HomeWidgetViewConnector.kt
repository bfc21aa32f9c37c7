/*
 * Chooses and builds the RemoteViews for the consumed, fasting and remaining home widgets from the
 * widget's minimum width and height. Each method reads a logout flag from the consumed data and
 * buckets the size into a WidgetSize with HomeWidgetUtils. It then constructs the matching widget
 * class with a layout resource and calls drawWidgetLogout or drawWidget. The consumed widgets also
 * pick between layout variants using the height-to-width ratio, a cell count and a width
 * threshold.
 */
package com.fenrovo.fenrovo.homewidget.views

import android.content.Context
import android.util.Log
import android.widget.RemoteViews

import com.fenrovo.fenrovo.R
import com.fenrovo.fenrovo.homewidget.utils.HomeWidgetAPI
import com.fenrovo.fenrovo.homewidget.utils.HomeWidgetUtils
import com.fenrovo.fenrovo.homewidget.views.consumed.ConsumedLargeWidget
import com.fenrovo.fenrovo.homewidget.views.consumed.ConsumedMediumWidget
import com.fenrovo.fenrovo.homewidget.views.consumed.ConsumedSmallWidget
import com.fenrovo.fenrovo.homewidget.views.fasting.FastingLargeWidget
import com.fenrovo.fenrovo.homewidget.views.fasting.FastingMediumWidget
import com.fenrovo.fenrovo.homewidget.views.fasting.FastingSmallWidget
import com.fenrovo.fenrovo.homewidget.views.remaining.RemainingLargeWidget
import com.fenrovo.fenrovo.homewidget.views.remaining.RemainingMediumWidget
import com.fenrovo.fenrovo.homewidget.views.remaining.RemainingSmallWidget

class HomeWidgetViewConnector {
    /**
     * The methods live in the companion so callers use them without an instance, and the class
     * holds no state.
     */
    companion object {

        /**
         * The when has no else branch because it covers all three WidgetSize values, so adding a
         * value to that enum stops this from compiling until a branch is added here and in the two
         * methods below.
         */
        fun getConsumedRemoteViews(context: Context, minWidth: Int, minHeight: Int): RemoteViews? {
            Log.d("WidgetUtils", "getConsumedRemoteViews minWidth is $minWidth minHeight is $minHeight")

            // A new HomeWidgetAPI is created and the consumed data is loaded on every call, and
            // only its isUserLogout flag is used.
            val userLogout = HomeWidgetAPI(context).loadConsumedData().isUserLogout
            return when (HomeWidgetUtils.calculateWidgetSize(minWidth, minHeight)) {

                WidgetSize.Small -> {
                    // Logged-out users get a dedicated layout drawn by drawWidgetLogout, which
                    // binds no consumed values.
                    if (userLogout) {
                        ConsumedSmallWidget(context,
                            R.layout.consumed_small_logout_layout,
                            HomeWidgetUtils.calculatePhoneRatio(),
                            minWidth, minHeight)
                            .drawWidgetLogout()
                    } else {
                        // This is the default layout, replaced by the medium-size variant only
                        // when the checks below pass.
                        var layout = R.layout.consumed_small_layout_small_size
                        Log.d("WidgetUtils", "current widget size width is ${HomeWidgetUtils.getCellsForSize(minWidth)} and height is ${HomeWidgetUtils.getCellsForSize(minHeight)}")

                        // Height over width as doubles, so a widget taller than it is wide gives a
                        // value above 1. A minWidth of 0 yields Infinity or NaN rather than
                        // throwing.
                        val currentSize = minHeight.toDouble() / minWidth.toDouble()
                        Log.d("WidgetUtils", "minWidth.toDouble() / minHeight.toDouble() is $currentSize")

                        // At two cells wide, both a tall shape and a width over 150 are needed:
                        // 160 by 180 gives 1.125 and switches, while 140 by 180 stays on the
                        // small-size layout.
                        if (HomeWidgetUtils.getCellsForSize(minWidth) == 2) {
                            if (currentSize > 1 && minWidth > 150) {
                                layout = R.layout.consumed_small_layout_medium_size
                            }
                        } else {
                            // Other cell counts need only the ratio: 250 by 180 gives 0.72 and
                            // switches, while 250 by 150 gives 0.6 and does not.
                            if (currentSize > 0.65) {
                                layout = R.layout.consumed_small_layout_medium_size
                            }
                        }

                        ConsumedSmallWidget(context,
                            layout,
                            HomeWidgetUtils.calculatePhoneRatio(),
                            minWidth, minHeight)
                            .drawWidget()
                    }
                }
                WidgetSize.Medium -> {
                    if (userLogout) {
                        ConsumedMediumWidget(context,
                            R.layout.consumed_medium_logout_layout,
                            HomeWidgetUtils.calculatePhoneRatio(),
                            minWidth, minHeight)
                            .drawWidgetLogout()
                    } else {
                        Log.d("WidgetUtils", "current widget size width is ${HomeWidgetUtils.getCellsForSize(minWidth)} and height is ${HomeWidgetUtils.getCellsForSize(minHeight)}")
                        val currentSize = minHeight.toDouble() / minWidth.toDouble()
                        Log.d("WidgetUtils", "minWidth.toDouble() / minHeight.toDouble() is $currentSize")

                        // Starts from the small variant. Both branches below also require minWidth
                        // above 320 and differ only in the ratio threshold.
                        var layout = R.layout.consumed_medium_layout_small
                        // Four or five cells wide needs a ratio above 0.5, so 340 by 200, about
                        // 0.59, uses the medium layout. Any other cell count only needs a ratio
                        // above 0.15.
                        if (HomeWidgetUtils.getCellsForSize(minWidth) == 4 ||
                            HomeWidgetUtils.getCellsForSize(minWidth) == 5) {

                            if (currentSize > 0.5 && minWidth > 320) {
                                layout = R.layout.consumed_medium_layout_medium
                            }

                        } else {
                            if (currentSize > 0.15 && minWidth > 320) {
                                layout = R.layout.consumed_medium_layout_medium
                            }
                        }

                        ConsumedMediumWidget(context,
                            layout,
                            HomeWidgetUtils.calculatePhoneRatio(),
                            minWidth, minHeight)
                            .drawWidget()
                    }
                }
                WidgetSize.Large -> {
                    if (userLogout) {
                        ConsumedLargeWidget(context,
                            R.layout.consumed_large_logout_layout,
                            HomeWidgetUtils.calculatePhoneRatio(),
                            minWidth, minHeight)
                            .drawWidgetLogout()
                    } else {
                        // Large has no cell-count check: 330 by 400, about 1.21, takes the medium
                        // layout, while 330 by 300, about 0.91, keeps this variant.
                        val variant = R.layout.consumed_large_layout_small

                        val currentSize = minHeight.toDouble() / minWidth.toDouble()
                        val layout = if (currentSize > 1  && minWidth > 320) {
                            R.layout.consumed_large_layout_medium
                        } else {
                            variant
                        }
                        ConsumedLargeWidget(context, layout, HomeWidgetUtils.calculatePhoneRatio(), minWidth, minHeight)
                            .drawWidget()
                    }
                }
            }
        }

        /**
         * Fasting has no ratio-based variants. The small and medium classes receive only a context
         * and a layout, and only the large class also gets the phone ratio and minHeight, so
         * minWidth affects only the size bucket here.
         */
        fun getFastingRemoteViews(context: Context, minWidth: Int, minHeight: Int): RemoteViews? {
            // The logout flag comes from the consumed data here too, as in the other two methods.
            val userLogout = HomeWidgetAPI(context).loadConsumedData().isUserLogout
            return when (HomeWidgetUtils.calculateWidgetSize(minWidth, minHeight)) {
                WidgetSize.Small -> {
                    if (userLogout) {
                        FastingSmallWidget(context, R.layout.fasting_small_logout_layout)
                            .drawWidgetLogout()
                    } else {
                        FastingSmallWidget(context, R.layout.fasting_small_layout)
                            .drawWidget()
                    }
                }
                WidgetSize.Medium -> {
                    if (userLogout) {
                        FastingMediumWidget(context, R.layout.fasting_medium_logout_layout)
                            .drawWidgetLogout()
                    } else {
                        FastingMediumWidget(context, R.layout.fasting_medium_layout)
                            .drawWidget()
                    }
                }
                WidgetSize.Large -> {
                    if (userLogout) {
                        FastingLargeWidget(
                            context,
                            R.layout.fasting_large_logout_layout,
                            HomeWidgetUtils.calculatePhoneRatio(),
                            minHeight
                        )
                            .drawWidgetLogout()
                    } else {
                        FastingLargeWidget(
                            context,
                            R.layout.fasting_large_layout,
                            HomeWidgetUtils.calculatePhoneRatio(),
                            minHeight
                        )
                            .drawWidget()
                    }
                }
            }
        }

        /**
         * Follows the same shape as fasting: one fixed layout per size and logout state, with the
         * phone ratio and minHeight passed only for large.
         */
        fun getRemainingRemoteViews(context: Context, minWidth: Int, minHeight: Int): RemoteViews? {
            val userLogout = HomeWidgetAPI(context).loadConsumedData().isUserLogout

            return when (HomeWidgetUtils.calculateWidgetSize(minWidth, minHeight)) {

                WidgetSize.Small -> {
                    if (userLogout) {
                        RemainingSmallWidget(context,
                            R.layout.remaining_small_logout_layout)
                            .drawWidgetLogout()
                    } else {
                        RemainingSmallWidget(context, R.layout.remaining_small_layout)
                            .drawWidget()
                    }
                }
                WidgetSize.Medium -> {
                    if (userLogout) {
                        RemainingMediumWidget(context,
                            R.layout.remaining_medium_logout_layout)
                            .drawWidgetLogout()
                    } else {
                        RemainingMediumWidget(context, R.layout.remaining_medium_layout)
                            .drawWidget()
                    }
                }
                WidgetSize.Large -> {
                    if (userLogout) {
                        RemainingLargeWidget(context,
                            R.layout.remaining_large_logout_layout,
                            HomeWidgetUtils.calculatePhoneRatio(),
                            minHeight)
                            .drawWidgetLogout()
                    } else {
                        RemainingLargeWidget(context,
                            R.layout.remaining_large_layout,
                            HomeWidgetUtils.calculatePhoneRatio(),
                            minHeight)
                            .drawWidget()
                    }
                }
            }
        }
    }
}
