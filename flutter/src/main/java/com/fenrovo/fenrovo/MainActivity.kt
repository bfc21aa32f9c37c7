/*
 * Sets up four method channels on the Flutter engine, and keeps Wear data-layer listeners
 * registered while the activity is in the foreground. Each watch call goes to a fresh
 * WatchDataHandler. Samsung Health and Google Fit calls start managers that reply through
 * listeners on the UI thread. Home-widget calls read the launch URI from the current intent.
 * configureFlutterEngine must run before onNewIntent or onDataChanged, because both use messenger.
 */
package com.fenrovo.fenrovo

import android.content.Intent
import com.fenrovo.fenrovo.googlefit.GoogleFitManager
import com.fenrovo.fenrovo.model.Day
import com.fenrovo.fenrovo.samsunghealth.SamsungHealthManager
import com.fenrovo.fenrovo.watchapp.WatchDataHandler
import com.fenrovo.fenrovo.watchapp.api.CapabilityChangedController
import com.fenrovo.fenrovo.watchapp.api.DataChangedController
import com.fenrovo.fenrovo.watchapp.model.WatchChannelKey
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.Wearable
import com.samsung.android.sdk.healthdata.HealthDataStore
import es.antonborri.home_widget.HomeWidgetPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import org.json.JSONObject
import java.util.concurrent.Callable

/**
 * The phone host of the Flutter app: joins the Dart side to the watch bridge, Samsung Health,
 * Google Fit, the native ads and the home widgets.
 */
class MainActivity : FlutterActivity(), DataClient.OnDataChangedListener,
    CapabilityClient.OnCapabilityChangedListener {

    private lateinit var messenger: BinaryMessenger
    private lateinit var healthDataStore: HealthDataStore
    /**
     * Holds only the most recent back-fill, so cancelBackFill reaches that one alone; an earlier
     * back-fill whose reference was replaced cannot be cancelled here.
     */
    private var backFiller: SamsungHealthManager.SamsungHealthBackFiller? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, WatchChannelKey.watchAppChannel).setMethodCallHandler { call, result ->
            WatchDataHandler(this, call, result).runWatchFunction()
        }
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "listTile", ListTileNativeAdFactory(this))

        // The connection callbacks are empty, so nothing here waits for the store to connect.
        // Instead, connect is a Callable that calls connectService again, and it is handed to each
        // manager.
        healthDataStore = HealthDataStore(this, object : HealthDataStore.ConnectionListener {
            override fun onConnected() {}
            override fun onDisconnected() {}
        })
        healthDataStore.connectService()
        val connect = Callable<Void> { healthDataStore.connectService(); null }
        // A new reply wraps each call's own result. runOnUiThread is used because a
        // MethodChannel.Result must be answered on the platform main thread, while the managers
        // may report from other threads.
        MethodChannel(messenger, SAMSUNG_HEALTH_CHANNEL).setMethodCallHandler { call, result ->
            val reply = SamsungHealthManager.onImportSamsungHealthManagerListener { success, json ->
                runOnUiThread { if (success) result.success(json) else result.error("failed", json, null) }
            }
            // "day" and "startDay" must be present, because !! throws otherwise, and they must be
            // year-month-day text that Day can split on dashes.
            when (call.method) {
                "importDay" -> SamsungHealthManager(Day(call.argument<String>("day")!!), call.argument("userId"),
                    healthDataStore, connect, reply, this).execute()
                "backFill" -> backFiller = SamsungHealthManager.SamsungHealthBackFiller(call.argument("userId"), this,
                    healthDataStore, connect, reply, Day(call.argument<String>("startDay")!!))
                "cancelBackFill" -> { backFiller?.cancelTasks(); result.success(null) }
                "export" -> {
                    // The four payloads pass through json(), so a missing one reaches the manager
                    // as null, while text that is not a JSON object throws JSONException.
                    SamsungHealthManager(Day(call.argument<String>("day")!!), call.argument("userId"),
                        json(call.argument("biometrics")), json(call.argument("nutrients")),
                        json(call.argument("bloodPressures")), json(call.argument("nutrition")),
                        healthDataStore, connect, true, reply, this).execute()
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }
        MethodChannel(messenger, GOOGLE_FIT_CHANNEL).setMethodCallHandler { call, result ->
            if (call.method == "importWorkouts") {
                // dayInfo falls back to an empty string, and a failure passes on only the
                // exception's message, which may be null.
                GoogleFitManager(Day(call.argument<String>("day")!!), call.argument<String>("dayInfo") ?: "",
                    { success, entries, exception ->
                        runOnUiThread { if (success) result.success(entries) else result.error("failed", exception?.message, null) }
                    }, this).execute()
            } else {
                result.notImplemented()
            }
        }
        MethodChannel(messenger, HOME_WIDGET_CHANNEL).setMethodCallHandler { call, result ->
            if (call.method == "initiallyLaunchedFromHomeWidget") {
                result.success(HomeWidgetPlugin.getLaunchUri(intent)?.toString())
            } else {
                result.notImplemented()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls, including the one behind
        // initiallyLaunchedFromHomeWidget, see this intent instead of the one that created the
        // activity.
        setIntent(intent)
        // A widget tap that arrives while the activity already exists is pushed to Dart as
        // widgetClicked. The new MethodChannel has the same name, so it reaches the same Dart
        // handler.
        HomeWidgetPlugin.getLaunchUri(intent)?.let {
            MethodChannel(messenger, HOME_WIDGET_CHANNEL).invokeMethod("widgetClicked", it.toString())
        }
    }

    /**
     * Listeners are added here and removed in onPause with the same capability name, so data and
     * capability events are handled only while the activity is resumed.
     */
    override fun onResume() {
        super.onResume()
        Wearable.getDataClient(this).addListener(this)
        Wearable.getCapabilityClient(this).addListener(this, CapabilityChangedController.CAPABILITY_WEAR_APP)
        findWearDevices()
    }

    override fun onPause() {
        super.onPause()
        Wearable.getDataClient(this).removeListener(this)
        Wearable.getCapabilityClient(this).removeListener(this, CapabilityChangedController.CAPABILITY_WEAR_APP)
    }

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        DataChangedController(dataEvents, messenger).runDataEvents()
    }

    override fun onCapabilityChanged(capabilityInfo: CapabilityInfo) {
        findWearDevices()
    }

    /**
     * Runs both device searches on one controller, on each resume and again whenever the watch-app
     * capability changes.
     */
    private fun findWearDevices() {
        val controller = CapabilityChangedController(this, messenger)
        controller.findAllWearDevices()
        controller.findWearDevicesWithApp()
    }

    private fun json(text: String?): JSONObject? = text?.let { JSONObject(it) }

    companion object {
        const val SAMSUNG_HEALTH_CHANNEL = "SAMSUNG_HEALTH_CHANNEL"
        const val GOOGLE_FIT_CHANNEL = "GOOGLE_FIT_CHANNEL"
        const val HOME_WIDGET_CHANNEL = "home_widget"
    }
}
