package nutrients

import kotlinx.serialization.Serializable

/**
 * One highlighted nutrient: its name, progress towards its target (0-100 and more), the
 * percentage text and the bar colour ("Normal", "Green" or "MaxRed").
 */
@Serializable
data class NutrientRow(
    val name: String,
    val value: Int,
    val percentage: String,
    val progressColor: String
)
