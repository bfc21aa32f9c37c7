/*
 * Serializable macro entry with preformatted strings that turns its label key into a localized
 * resource string and maps the key to a per-gram value from MacroValues.
 */
package com.fenrovo.fenrovo.homewidget.widgets.consumed

import android.content.Context
import kotlinx.serialization.Serializable
import androidx.compose.ui.graphics.Color
import com.fenrovo.fenrovo.R.string as MacroStrings
import macros.MacroValues

@Serializable
data class Macro(
    val label: String,
    val kcal: String,
    val grams: String,
    val gramsTarget: String,
    val percentage: String,
    val useNetCarbs: Boolean? = null,
) {
    fun getDisplayLabel(context: Context, showKcals: Boolean): String {
        val labelRes =
            when (label) {
                "fat" -> MacroStrings.fat
                "protein" -> MacroStrings.protein
                "netCarbs" ->
                    if (!showKcals && useNetCarbs == true) {
                        MacroStrings.netCarbs
                    } else {
                        MacroStrings.carbs
                    }
                "alcohol" -> MacroStrings.alcohol
                else -> null
            }
        // Unknown label keys yield an empty string rather than failing.
        return labelRes?.let { context.getString(it) }.orEmpty()
    }

    /**
     * Unknown labels fall back to Color.Gray's packed value as a Long.
     */
    val kcalPerGram: Long
        get() =
            when (label) {
                "fat" -> MacroValues.fat()
                "protein" -> MacroValues.protein()
                "netCarbs" -> MacroValues.netCarbs()
                "alcohol" -> MacroValues.alcohol()
                else -> Color.Gray.value.toLong()
            }
}
