package com.fenrovo.fenrovo.homewidget.widgets.remaining

import app.datastore.AppState
import kotlinx.serialization.Serializable
import nutrition.NutrientDataViewModel

/**
 * Every state is one of these three serializable cases.
 */
@Serializable
sealed interface RemainingInfo : AppState {

    /**
     * nutrientsData defaults to null when not supplied.
     */
    @Serializable
    data class Available(
        override val data: RemainingData,
        val nutrientsData: List<NutrientDataViewModel>? = null,
        override val isUserLogout: Boolean
    ) : RemainingInfo, AppState.Toggle

    @Serializable
    object Loading : RemainingInfo, AppState.Alternate

    @Serializable
    data class Unavailable(override val message: String) : RemainingInfo, AppState.Placeholder
}
