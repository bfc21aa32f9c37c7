/*
 * Sealed, serializable fasting widget state: Available holds FastingData and a logout flag,
 * Unavailable holds a message and Loading holds nothing, each tagged with its own AppState marker.
 */
package com.fenrovo.fenrovo.homewidget.widgets.fasting

import app.datastore.AppState
import kotlinx.serialization.Serializable

@Serializable
sealed interface FastingInfo : AppState {

    @Serializable
    data class Available(
        val data: FastingData,
        val isUserLogout: Boolean
    ) : FastingInfo, AppState.Toggle {

        /**
         * The toggle's enabled value is the isUserLogout flag exactly as stored.
         */
        override fun isEnabled(): Boolean = isUserLogout

        companion object
    }

    @Serializable
    data class Unavailable(val message: String) : FastingInfo, AppState.Placeholder {

        companion object
    }

    @Serializable
    object Loading : FastingInfo, AppState.Alternate {
    }

    companion object
}
