package app.datastore

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * The three layouts of a Glance widget; BaseGlanceWidget composes each of these sizes.
 */
enum class WidgetSize(val size: DpSize) {
    SMALL(DpSize(110.dp, 110.dp)),
    MEDIUM(DpSize(250.dp, 110.dp)),
    LARGE(DpSize(250.dp, 250.dp));

    companion object {
        /** The largest layout that fits in [size]; anything narrower or lower is SMALL. */
        fun fromSize(size: DpSize): WidgetSize =
            entries.lastOrNull { size.width >= it.size.width && size.height >= it.size.height } ?: SMALL
    }
}
