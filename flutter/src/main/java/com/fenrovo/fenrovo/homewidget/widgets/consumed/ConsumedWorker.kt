/*
 * Builds the consumed-nutrition widget's state from the data the home_widget plugin stores, for
 * BaseGlanceWorker to write into each widget instance. loadState decodes the JSON map under
 * consumedData into macro rows and reads per-index nutrient entries. It then combines them with a
 * settings flag and a logout flag into ConsumedInfo.Available. A thrown error reaches the widget
 * as ConsumedInfo.Unavailable through failureState.
 */
package com.fenrovo.fenrovo.homewidget.widgets.consumed

import android.content.Context
import androidx.work.WorkerParameters
import com.fenrovo.fenrovo.homewidget.model.base.BaseGlanceWorker
import com.google.gson.Gson
import nutrients.DefaultNutrients
import es.antonborri.home_widget.HomeWidgetPlugin
import nutrients.NutrientRow
import settings.SettingsStore

class ConsumedWorker(val context: Context, workerParams: WorkerParameters):
    BaseGlanceWorker<ConsumedInfo>(context, workerParams) {

    /**
     * Created once per worker, so the getters return the same objects for the placeholder, loaded
     * and failure updates.
     */
    private val widget = ConsumedGlanceWidget()

    private val widgetClass = ConsumedGlanceWidget::class.java

    private val stateDefinition = ConsumedInfoDefinition.INSTANCE

    private val placeholderState = ConsumedInfo.Loading

    override fun getWidgetClass(): Class<ConsumedGlanceWidget> = widgetClass
    override fun getPlaceholderState(): ConsumedInfo = placeholderState
    override fun getGlanceWidget(): ConsumedGlanceWidget = widget
    override fun getStateDefinition(): ConsumedInfoDefinition = stateDefinition

    override fun loadState(): ConsumedInfo {
        val preference = HomeWidgetPlugin.getData(context)

        val gson = Gson()

        // A missing key falls back to "{}", which decodes to an empty map, so every field below
        // takes its default.
        val data = preference.getString("consumedData", "{}")

        // Gson decodes JSON numbers in an untyped Map as Double, so only string values pass the
        // as? String casts; any other type takes the default.
        val values = gson.fromJson(
            data,
            Map::class.java
        ) as Map<*, *>

        val macrosList = mutableListOf<Macro>()


        // Load macros data
        val protein = values?.get("protein") as? String ?: "0"
        val proteinGrams = values?.get("proteinGrams") as? String ?: "0"
        val proteinTarget = values?.get("proteinTarget") as? String ?: "0"
        val proteinPercentage = values?.get("proteinPercentage") as? String ?: "N/A"
        macrosList.add(Macro("protein", protein, proteinGrams, proteinTarget, proteinPercentage))

        val netCarbs = values?.get("netCarbs") as? String ?: "0"
        val netCarbsGrams = values?.get("netCarbsGrams") as? String ?: "0"
        val netCarbsTarget = values?.get("netCarbsTarget") as? String ?: "0"
        val netCarbsPercentage = values?.get("netCarbsPercentage") as? String ?: "N/A"
        // Absent or non-string values give true; otherwise only "true" in any letter case gives
        // true, and any other text gives false.
        val useNetCarbs = (values?.get("useNetCarbs") as? String)?.toBoolean() ?: true
        macrosList.add(Macro("netCarbs", netCarbs, netCarbsGrams, netCarbsTarget, netCarbsPercentage, useNetCarbs))

        val fat = values?.get("fat") as? String ?: "0"
        val fatGrams = values?.get("fatGrams") as? String ?: "0"
        val fatTarget = values?.get("fatTarget") as? String ?: "0"
        val fatPercentage = values?.get("fatPercentage") as? String ?: "N/A"
        macrosList.add(Macro("fat", fat, fatGrams, fatTarget, fatPercentage))

        val alcohol = values?.get("alcohol") as? String ?: "0"
        // Alcohol gets a row only when its value parses above zero: "0" adds none, while "12" adds
        // a fourth row. Non-numeric text throws, and doWork then shows the failure state.
        if (alcohol.toFloat() > 0) {
            val alcoholGrams = values?.get("alcoholGrams") as? String ?: "0"
            val alcoholTarget = values?.get("alcoholTarget") as? String ?: "0"
            val alcoholPercentage = values?.get("alcoholPercentage") as? String ?: "N/A"
            macrosList.add(Macro("alcohol", alcohol, alcoholGrams, alcoholTarget, alcoholPercentage))
        }

        val macros = macrosList.toList()

        // Load other data
        val unit = values?.get("foodUnit") as? String ?: "kcal"
        val totalKcal = values?.get("totalKcal") as? String ?: "0"
        val nutrientsLength = preference.getInt("nutrientsLength", 8)

        val consumedData = ConsumedData(macros, unit, totalKcal, nutrientsLength)

        val nutrients = mutableListOf<NutrientRow>()
        // Makes one row per index, so a length of 8 reads indices 0 to 7. A missing stored name
        // falls back to the default name resource at the same index.
        for (index in 0 until consumedData.nutrientsLength) {
            nutrients.add(
                NutrientRow(
                    preference.getString("nutrientsName$index", null)
                        ?: context.getString(DefaultNutrients.nameResIds[index]),
                    preference.getInt("nutrientsValue$index", 0),
                    preference.getString("nutrientsPercentage$index", "N/A") ?: "N/A",
                    preference.getString("nutrientsProgressColor$index", "Normal") ?: "Normal"
                )
            )
        }

        // The logout flag defaults to true if the plugin never stored it.
        return ConsumedInfo.Available(
            consumedData,
            nutrients,
            SettingsStore.getBoolean(context, "show_kcals"),
            preference.getBoolean("isUserLogout", true)
        )

    }

    override fun failureState(errorMessage: String): ConsumedInfo {
        return ConsumedInfo.Unavailable(errorMessage)
    }
}
