/*
 * Serializable macro, unit and total data shown by the consumed widget.
 */
package com.fenrovo.fenrovo.homewidget.widgets.consumed

import app.datastore.SerializableWidget
import kotlinx.serialization.Serializable

@Serializable
data class ConsumedData(
    val macros: List<Macro>,
    val unit: String,
    val totalKcal: String,
    val nutrientsLength: Int = 8
): SerializableWidget() {
    /**
     * Parsed on every read; non-numeric text throws NumberFormatException.
     */
    val totalKcalValue: Double
        get() = totalKcal.toDouble()
}
