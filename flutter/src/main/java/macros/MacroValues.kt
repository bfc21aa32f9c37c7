package macros

import androidx.compose.ui.graphics.Color

/**
 * The colour of each macro in the Glance widgets, as a packed Compose colour.
 */
object MacroValues {
    fun fat(): Long = Color(0xFFE53935).value.toLong()
    fun protein(): Long = Color(0xFF43A047).value.toLong()
    fun netCarbs(): Long = Color(0xFF1E88E5).value.toLong()
    fun alcohol(): Long = Color(0xFFFDD835).value.toLong()
}
