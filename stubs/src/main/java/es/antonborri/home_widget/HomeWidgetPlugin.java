// Stand-in for the Android side of the home_widget Flutter plugin (es.antonborri.home_widget),
// which only ships with a Flutter app: the Dart side writes the widget data into these prefs.
package es.antonborri.home_widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class HomeWidgetPlugin {
    /** The SharedPreferences file the Dart side writes and the widgets read. */
    public static final String PREFERENCES = "HomeWidgetPreferences";

    private HomeWidgetPlugin() {
    }

    public static SharedPreferences getData(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The URI a widget tap started the host with, or null when the host was not started by one. */
    public static Uri getLaunchUri(Intent intent) {
        return intent != null && HomeWidgetLaunchIntent.HOME_WIDGET_LAUNCH_ACTION.equals(intent.getAction())
                ? intent.getData() : null;
    }
}
