package com.fenrovo.fenrovo.notification

import android.app.NotificationManager
import android.content.Context
import preferences.SharedPrefStore

/**
 * Whether the watch app may show notifications. Turning them off also removes the ones shown.
 */
class NotificationSettings {
    companion object {
        fun setAllowNotification(context: Context, allow: Boolean) {
            SharedPrefStore(context).putBoolean("isAllowNotification", allow)
            if (!allow) {
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            }
        }
    }
}
