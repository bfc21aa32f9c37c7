/*
 * Keeps the current user and device ids and, whenever either is set, passes the new value to every
 * registered plugin in the order the plugins were added.
 */
package app.analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import yn.t_2;

/**
 * Holds the user and device ids and passes their changes on to the registered plugins.
 */
public final class IdentityState {

    public final List plugins;
    public String deviceId;
    public String userId;

    public IdentityState() {
        this.plugins = new ArrayList();
    }

    /**
     * Calls plugin.c with the client and then appends the plugin, both under the list's lock. The
     * call therefore happens before the plugin can receive any id change. Returns the result of
     * List.add.
     */
    public final boolean addPlugin(e8.e_2 plugin, Amplitude amplitude) {
        boolean added;
        t_2.e(plugin, "plugin");
        t_2.e(amplitude, "amplitude");
        synchronized (this.plugins) {
            plugin.c(amplitude);
            added = this.plugins.add(plugin);
        }
        return added;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getUserId() {
        return this.userId;
    }

    /**
     * Stores the id first, then hands the same value, null included, to each plugin's e.
     */
    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        List list = this.plugins;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ((e8.e_2) it.next()).e(deviceId);
        }
    }

    public final void setUserId(String userId) {
        this.userId = userId;
        List list = this.plugins;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ((e8.e_2) it.next()).f(userId);
        }
    }
}
