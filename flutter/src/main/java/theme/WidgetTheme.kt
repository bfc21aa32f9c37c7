package theme

import androidx.glance.color.ColorProviders
import androidx.glance.color.DynamicThemeColorProviders

/**
 * Colours of the Glance widgets: the launcher's dynamic theme.
 */
object WidgetTheme {
    val colors: ColorProviders = DynamicThemeColorProviders
}
