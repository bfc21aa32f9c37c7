package settings

import android.content.Context
import es.antonborri.home_widget.HomeWidgetPlugin

/**
 * Widget settings the widgets change themselves (such as "show_kcals"), kept beside the widget data.
 */
object SettingsStore {
    fun getBoolean(context: Context, key: String): Boolean =
        HomeWidgetPlugin.getData(context).getBoolean(key, false)

    fun setBoolean(context: Context, key: String, value: Boolean) {
        HomeWidgetPlugin.getData(context).edit().putBoolean(key, value).apply()
    }
}
