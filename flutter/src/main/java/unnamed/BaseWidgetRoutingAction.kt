package unnamed

import android.content.Context
import android.net.Uri
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.fenrovo.fenrovo.MainActivity
import es.antonborri.home_widget.HomeWidgetLaunchIntent

/**
 * A widget tap that opens the host app at [route], the way the RemoteViews widgets' taps do.
 */
abstract class BaseWidgetRoutingAction(private val route: String) : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            Uri.parse("https://fenrovo.com/$route")
        ).send()
    }
}
