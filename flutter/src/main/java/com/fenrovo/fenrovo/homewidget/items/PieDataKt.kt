/*
 * Draws a macronutrient pie chart in a widget's RemoteViews by setting circular progress bars, one
 * coloured layer and one border layer per nutrient. Each drawChart function handles a given number
 * of nutrients: it hides the empty-chart view, picks a branch from the names in calList, and calls
 * the set helpers with running totals. Fat's arc ends at fat%, protein's at fat%+protein% and
 * carbs' at all three, while alcohol or the first-listed nutrient fills to 99. invisibleAllPie
 * clears every layer.
 */
@file:JvmName("PieDataKt")

package com.fenrovo.fenrovo.homewidget.items

import android.view.View
import android.widget.RemoteViews
import com.fenrovo.fenrovo.R

/**
 * With all four present, each term is one nutrient's share truncated to a whole percent before
 * summing. With fat 300, protein 200, carbs 400 and a total of 1000, the layers get 29, 49 and 89
 * and their borders 30, 50 and 90, while alcohol fills to 99.
 */
fun drawChartFourData(remoteView: RemoteViews, consumedData: ConsumedData) {
    remoteView.setViewVisibility(R.id.consumed_pie_chart_empty, View.INVISIBLE)
    setFatValue(
        remoteView,
        (consumedData.getFatValue() * 100 / consumedData.getTotalCal()) - 1
    )
    setProteinValue(
        remoteView,
        (consumedData.getFatValue() * 100 / consumedData.getTotalCal())
                + (consumedData.getProteinValue() * 100 / consumedData.getTotalCal()) - 1
    )
    setCarbsValue(
        remoteView,
        (consumedData.getFatValue() * 100 / consumedData.getTotalCal())
                + (consumedData.getProteinValue() * 100 / consumedData.getTotalCal())
                + (consumedData.getNetCarbsValue() * 100 / consumedData.getTotalCal()) - 1,
        true
    )
    setAlcoholValue(remoteView, true)
}

/**
 * For a single nutrient, its coloured layer is set to a full 100 with no border, and an unknown
 * name draws nothing. Other layers are not hidden here.
 */
fun drawChartOneData(pieData: PieData, remoteView: RemoteViews) {
    remoteView.setViewVisibility(R.id.consumed_pie_chart_empty, View.INVISIBLE)
    when (pieData.name) {
        "protein" -> {
            remoteView.setProgressBar(R.id.consumed_pie_chart_protein_green, 100, 100, false)
            remoteView.setViewVisibility(R.id.consumed_pie_chart_protein_green, View.VISIBLE)
        }
        "netCarbs" -> {
            remoteView.setProgressBar(R.id.consumed_pie_chart_netcarbs_blue, 100, 100, false)
            remoteView.setViewVisibility(R.id.consumed_pie_chart_netcarbs_blue, View.VISIBLE)
        }
        "fat" -> {
            remoteView.setProgressBar(R.id.consumed_pie_chart_fat_red, 100, 100, false)
            remoteView.setViewVisibility(R.id.consumed_pie_chart_fat_red, View.VISIBLE)
        }
        "alcohol" -> {
            remoteView.setProgressBar(R.id.consumed_pie_chart_alcohol_yellow, 100, 100, false)
            remoteView.setViewVisibility(R.id.consumed_pie_chart_alcohol_yellow, View.VISIBLE)
        }
    }
}

/**
 * With two nutrients, the branch depends on calList's first name and the other nutrient is read
 * with last(), so an empty list throws. When alcohol or netCarbs is first, it fills to 99 and the
 * second layer gets only its own share; carbs at 99 get no border. For example, protein 250 of
 * 1000 with alcohol gives 24, with a border at 25.
 */
fun drawChartTwoData(calList: List<PieData>, remoteView: RemoteViews, consumedData: ConsumedData) {
    remoteView.setViewVisibility(R.id.consumed_pie_chart_empty, View.INVISIBLE)
    if (calList.first().name == "alcohol") {
        setAlcoholValue(remoteView, true)
        when (calList.last().name) {
            "protein" -> {
                setProteinValue(
                    remoteView,
                    (consumedData.getProteinValue() * 100 / consumedData.getTotalCal()) - 1
                )
            }
            "netCarbs" -> {
                setCarbsValue(
                    remoteView,
                    (consumedData.getNetCarbsValue() * 100 / consumedData.getTotalCal()) - 1,
                    true
                )
            }
            else -> {
                setFatValue(
                    remoteView,
                    (consumedData.getFatValue() * 100 / consumedData.getTotalCal()) - 1
                )
            }
        }
    } else if (calList.first().name == "netCarbs") {
        setCarbsValue(
            remoteView,
            99,
            false
        )
        when {
            calList.last().name == "protein" -> {
                setProteinValue(
                    remoteView,
                    (consumedData.getProteinValue() * 100 / consumedData.getTotalCal() - 1)
                )
            }
            else -> {
                setFatValue(
                    remoteView,
                    (consumedData.getFatValue() * 100 / consumedData.getTotalCal()) - 1
                )
            }
        }
    } else { // protein and fat
        // Protein and fat are stacked as running totals, as in drawChartThreeData.
        setProteinValue(
            remoteView,
            (consumedData.getFatValue() * 100 / consumedData.getTotalCal()) +
                    (consumedData.getProteinValue() * 100 / consumedData.getTotalCal()) - 1
        )
        setFatValue(
            remoteView,
            (consumedData.getFatValue() * 100 / consumedData.getTotalCal()) - 1
        )
    }
}

/**
 * With three nutrients, get(1) needs at least two entries. With alcohol first, the second name
 * decides whether carbs are drawn; without carbs, fat and protein stack as running totals. Without
 * alcohol, carbs fill to 99 and fat and protein stack up to fat%+protein%.
 */
fun drawChartThreeData(calList: List<PieData>, remoteView: RemoteViews, consumedData: ConsumedData) {
    remoteView.setViewVisibility(R.id.consumed_pie_chart_empty, View.INVISIBLE)
    if (calList.first().name == "alcohol") {
        setAlcoholValue(remoteView, true)
        when (calList.get(1).name) {
            "netCarbs" -> { // netcarbs protein or netcarbs fat
                // The sum holds both the fat and the protein terms although only one of them
                // accompanies netCarbs. The unlisted nutrient adds its own share, which is zero
                // when its amount is zero.
                setCarbsValue(
                    remoteView,
                    (consumedData.getFatValue() * 100 / consumedData.getTotalCal()) +
                            (consumedData.getProteinValue() * 100 / consumedData.getTotalCal()) +
                            (consumedData.getNetCarbsValue() * 100 / consumedData.getTotalCal()) - 1,
                    true
                )
                when {
                    calList.last().name == "protein" -> {
                        //netcarbs protein
                        setProteinValue(
                            remoteView,
                            (consumedData.getFatValue() * 100 / consumedData.getTotalCal()) +
                                    (consumedData.getProteinValue() * 100 / consumedData.getTotalCal()) - 1
                        )
                    }
                    else -> {
                        // netcarbs fat
                        setFatValue(
                            remoteView,
                            (consumedData.getFatValue() * 100 / consumedData.getTotalCal()) - 1
                        )
                    }
                }
            }
            else -> {
                /** netcarbs not display **/
                setFatValue(
                    remoteView,
                    (consumedData.getFatValue() * 100 / consumedData.getTotalCal()) - 1
                )
                setProteinValue(
                    remoteView,
                    (consumedData.getFatValue() * 100 / consumedData.getTotalCal()) +
                            (consumedData.getProteinValue() * 100 / consumedData.getTotalCal()) - 1
                )

            }
        }
    } else {
        // Without alcohol, carbs are the outermost total, so they fill to 99 with the border at
        // 100.
        setCarbsValue(
            remoteView,
            99,
            true
        )
        /** alcohol not display **/
        setFatValue(
            remoteView,
            (consumedData.getFatValue() * 100 / consumedData.getTotalCal()) - 1
        )
        setProteinValue(
            remoteView,
            (consumedData.getFatValue() * 100 / consumedData.getTotalCal()) +
                    (consumedData.getProteinValue() * 100 / consumedData.getTotalCal()) - 1
        )

    }
}

/**
 * Hides all eight layers, coloured and border, for the four nutrients; consumed_pie_chart_empty is
 * left as it is.
 */
fun invisibleAllPie(remoteView: RemoteViews) {
    remoteView.setViewVisibility(R.id.consumed_pie_chart_fat_red, View.INVISIBLE)
    remoteView.setViewVisibility(R.id.consumed_pie_chart_fat_border, View.INVISIBLE)
    remoteView.setViewVisibility(R.id.consumed_pie_chart_protein_green, View.INVISIBLE)
    remoteView.setViewVisibility(R.id.consumed_pie_chart_protein_border, View.INVISIBLE)
    remoteView.setViewVisibility(R.id.consumed_pie_chart_netcarbs_blue, View.INVISIBLE)
    remoteView.setViewVisibility(R.id.consumed_pie_chart_netcarbs_border, View.INVISIBLE)
    remoteView.setViewVisibility(R.id.consumed_pie_chart_alcohol_yellow, View.INVISIBLE)
    remoteView.setViewVisibility(R.id.consumed_pie_chart_alcohol_border, View.INVISIBLE)
}

/**
 * The border runs one point past the coloured layer, so callers pass their running total minus one
 * and the border ends on the true total. A nutrient under 1% of the total yields -1 here and 0 for
 * the border.
 */
fun setProteinValue(remoteView: RemoteViews, progressValue: Int) {
    remoteView.setViewVisibility(R.id.consumed_pie_chart_protein_green, View.VISIBLE)
    remoteView.setProgressBar(R.id.consumed_pie_chart_protein_green, 100, progressValue, false)
    remoteView.setViewVisibility(R.id.consumed_pie_chart_protein_border, View.VISIBLE)
    remoteView.setProgressBar(R.id.consumed_pie_chart_protein_border, 100, progressValue + 1, false)
}

/**
 * Same pattern as setProteinValue, applied to the fat layer and its border.
 */
fun setFatValue(remoteView: RemoteViews, progressValue: Int) {
    remoteView.setViewVisibility(R.id.consumed_pie_chart_fat_red, View.VISIBLE)
    remoteView.setProgressBar(R.id.consumed_pie_chart_fat_red, 100, progressValue, false)
    remoteView.setViewVisibility(R.id.consumed_pie_chart_fat_border, View.VISIBLE)
    remoteView.setProgressBar(R.id.consumed_pie_chart_fat_border, 100, progressValue + 1, false)
}

/**
 * With display false, only the coloured layer is set. The border's visibility and progress are
 * left untouched and keep whatever state they had before.
 */
fun setCarbsValue(remoteView: RemoteViews, progressValue: Int, display: Boolean) {
    remoteView.setViewVisibility(R.id.consumed_pie_chart_netcarbs_blue, View.VISIBLE)
    remoteView.setProgressBar(R.id.consumed_pie_chart_netcarbs_blue, 100, progressValue, false)
    if (display) {
        remoteView.setViewVisibility(R.id.consumed_pie_chart_netcarbs_border, View.VISIBLE)
        remoteView.setProgressBar(
            R.id.consumed_pie_chart_netcarbs_border,
            100,
            progressValue + 1,
            false
        )
    }
}

/**
 * The coloured layer is fixed at 99 whatever the alcohol amount. The display flag only makes the
 * border visible and never sets its progress.
 */
fun setAlcoholValue(remoteView: RemoteViews, display: Boolean) {
    remoteView.setViewVisibility(R.id.consumed_pie_chart_alcohol_yellow, View.VISIBLE)
    remoteView.setProgressBar(R.id.consumed_pie_chart_alcohol_yellow, 100, 99, false)
    if (display) {
        remoteView.setViewVisibility(R.id.consumed_pie_chart_alcohol_border, View.VISIBLE)
    }
}
