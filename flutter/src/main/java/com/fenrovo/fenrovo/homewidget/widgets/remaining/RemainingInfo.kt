/*
 * Models the remaining widget's state as available data with optional nutrient rows, loading, or
 * unavailable with a message, each tagged with an AppState kind.
 */
package com.fenrovo.fenrovo.homewidget.widgets.remaining

import app.datastore.AppState
import kotlinx.serialization.Serializable
import nutrients.NutrientRow

@Serializable
sealed interface RemainingInfo : AppState {

    @Serializable
    data class Available(
        val data: RemainingData,
        val nutrientsData: List<NutrientRow>? = null,
        val isUserLogout: Boolean
    ) : RemainingInfo, AppState.Toggle {
        /**
         * The toggle reports enabled exactly when isUserLogout is true.
         */
        override fun isEnabled() = isUserLogout
    }

    @Serializable
    object Loading : RemainingInfo, AppState.Alternate

    @Serializable
    data class Unavailable(val message: String) : RemainingInfo, AppState.Placeholder
}
