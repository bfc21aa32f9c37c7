/*
 * Serializable snapshot of the remaining-calories widget values that RemainingWorker fills from
 * stored widget data; nutrientsLength defaults to eight rows.
 */
package com.fenrovo.fenrovo.homewidget.widgets.remaining

import app.datastore.SerializableWidget
import kotlinx.serialization.Serializable

@Serializable
data class RemainingData(
    val calculatedRemainingValue: String,
    val calculatedRemainingProgressBarValue: Float,
    val unit: String,
    val isOverKCals: Boolean,
    val nutrientsLength: Int = 8
) : SerializableWidget()
