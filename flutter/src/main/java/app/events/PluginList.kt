/*
 * Runs an event through an ordered, thread-safe plugin list. Observers only watch the event, and
 * their exceptions are printed and swallowed. Other plugins may replace the event, and a null
 * result stops all later plugins.
 */
package app.events

import com.amplitude.core.events.BaseEvent
import java.util.concurrent.CopyOnWriteArrayList

class PluginList(val plugins: CopyOnWriteArrayList<Plugin> = CopyOnWriteArrayList()) {

    fun forEachPlugin(closure: (Plugin) -> Unit) {
        plugins.forEach { plugin ->
            closure.invoke(plugin)
        }
    }

    fun applyPlugins(event: BaseEvent): BaseEvent? {
        var added: BaseEvent? = event
        // Iterates a snapshot of the list, so plugins added during a run apply only to later
        // events.
        for (plugin in plugins) {
            if (added != null) {
                if (plugin is EventObserver) {
                    try {
                        plugin.track(added)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (plugin is FastingInfo) {
                    // process runs on execute's output only when that output is non-null.
                    added = plugin.execute(added)?.let { plugin.process(it) }
                } else {
                    added = plugin.execute(added)
                }
            }
        }

        return added
    }

    fun addPlugin(plugin: Plugin) {
        plugins.add(plugin)
    }

}
