/*
 * Serializable sealed widget state: Available carries consumed data, optional nutrient rows and
 * display flags, Unavailable carries a message, and Loading holds nothing.
 */
package com.fenrovo.fenrovo.homewidget.widgets.consumed

import kotlinx.serialization.Serializable
import nutrients.NutrientRow
import app.datastore.AppState

@Serializable
sealed interface ConsumedInfo : AppState {
    @Serializable
    data class Available(
        val data: ConsumedData,
        val nutrientsData: List<NutrientRow>? = null,
        val showKcals: Boolean,
        val isUserLogout: Boolean,
    ) : ConsumedInfo, AppState.Toggle {
        /**
         * Enabled exactly when isUserLogout is true, independent of the data or kcal flag.
         */
        override fun isEnabled() = isUserLogout
    }

    @Serializable
    data class Unavailable(val message: String) : ConsumedInfo, AppState.Placeholder

    @Serializable
    object Loading : ConsumedInfo, AppState.Alternate
}
