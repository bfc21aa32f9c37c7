/*
 * Builds the remaining-calories widget state from the data stored through the home_widget plugin
 * and hands it to BaseGlanceWorker. The overrides give the base its state definition, its Loading
 * placeholder, RemainingGlanceWidget and a failure mapping. loadState reads the summary values and
 * a list of nutrient rows, then wraps both in RemainingInfo.Available.
 */
package com.fenrovo.fenrovo.homewidget.widgets.remaining

import android.content.Context
import androidx.work.WorkerParameters
import com.fenrovo.fenrovo.homewidget.model.base.BaseGlanceWorker
import es.antonborri.home_widget.HomeWidgetPlugin
import nutrients.NutrientRow
import nutrients.DefaultNutrients

class RemainingWorker(private val context: Context, workerParameters: WorkerParameters) :
    BaseGlanceWorker<RemainingInfo>(context, workerParameters) {

    override fun getStateDefinition(): RemainingInfoDefinition = RemainingInfoDefinition.INSTANCE

    override fun getPlaceholderState(): RemainingInfo = RemainingInfo.Loading

    override fun getGlanceWidget() = RemainingGlanceWidget()

    override fun getWidgetClass() = RemainingGlanceWidget::class.java

    override fun loadState(): RemainingInfo {
        val prefs = HomeWidgetPlugin.getData(context)
        // Each missing key falls back to a default; for example, an absent progress key gives 0f,
        // and a stored 75 gives 0.75.
        val data = RemainingData(
            calculatedRemainingValue = prefs.getString("calculatedRemainingValue", "0") as String,
            // Stored as a whole percentage; scaled to a 0..1 fraction
            calculatedRemainingProgressBarValue = prefs.getInt("calculatedRemainingProgressBarvalueInt", 0) /100f,
            unit = prefs.getString("foodUnit", "kcal") as String,
            isOverKCals = prefs.getBoolean("isOverKCals", false),
            nutrientsLength = prefs.getInt("nutrientsLength", 8)
        )
        // Reads indices 0 until nutrientsLength with indexed keys, so a length of 3 reads
        // nutrientsName0 to nutrientsName2; a missing name uses the default name resource at that
        // index.
        val nutrients = List(data.nutrientsLength) {
            NutrientRow(
                name = prefs.getString("nutrientsName$it", null) ?: context.getString(DefaultNutrients.nameResIds[it]),
                value = prefs.getInt("nutrientsValue$it", 0),
                percentage = prefs.getString("nutrientsPercentage$it", "N/A") ?: "N/A",
                progressColor = prefs.getString("nutrientsProgressColor$it", "Normal") ?: "Normal"
            )
        }

        // isUserLogout reads as true when it was never written.
        return RemainingInfo.Available(
            data,
            nutrients,
            prefs.getBoolean("isUserLogout", true)
        )
    }

    /**
     * Wraps the failure message as Unavailable state.
     */
    override fun failureState(message: String): RemainingInfo {
        return RemainingInfo.Unavailable(message)
    }
}
