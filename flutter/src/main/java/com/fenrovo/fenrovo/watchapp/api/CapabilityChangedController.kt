/*
 * Works out whether the companion watch app is installed on the connected watches and reports the
 * answer as one boolean, both to Flutter over the watch-app method channel and to preferences. Two
 * independent asynchronous queries feed it: findAllWearDevices fills mAllConnectedNodes and
 * findWearDevicesWithApp fills mWearNodesWithApp. Each query's completion calls
 * verifyNodeAndUpdateUI, which compares the two fields. The queries can finish in either order.
 * Until both fields are set, the reported status is false, so Flutter may get a false report first
 * and then a true one.
 */
package com.fenrovo.fenrovo.watchapp.api

import android.content.Context
import android.util.Log
import com.fenrovo.fenrovo.watchapp.model.WatchChannelKey
import com.fenrovo.fenrovo.watchapp.model.WatchDataKey
import com.fenrovo.fenrovo.watchapp.model.WatchSharedPref
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class CapabilityChangedController(
    private val context: Context,
    private val binaryMessenger: BinaryMessenger
) {

    /**
     * Null until a node query succeeds; a failed query leaves whatever value was there before.
     */
    var mAllConnectedNodes : List<Node>? = null
    /**
     * Holds only the reachable nodes that declare CAPABILITY_WEAR_APP; null until a capability
     * query succeeds.
     */
    var mWearNodesWithApp : Set<Node>? = null
    private val TAG = "CapabilityChangedController"

    private fun sendInstalledWatchAppValueToFlutter(value: Boolean){
            // A fresh channel is built on each call. invokeMethod is given no result callback, so
            // nothing from Flutter comes back here.
            val watchAppChannel = MethodChannel(binaryMessenger, WatchChannelKey.watchAppChannel)
                watchAppChannel.invokeMethod(WatchChannelKey.checkInstalledWatchApp, value)
        }

    fun findAllWearDevices(){
            Log.d(TAG, "findAllWearDevices()")
            // This returns a Task, so the field is filled later, inside the listener.
            val nodeListTask = Wearable.getNodeClient(context).connectedNodes
            nodeListTask.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d(TAG, "Node request succeeded.")
                    mAllConnectedNodes = task.result
                } else {
                    Log.d(TAG, "Node request failed to return any results.")
                }
                // This runs on failure as well, so a failed node query still sends a status to
                // Flutter and writes it to preferences.
                verifyNodeAndUpdateUI()
            }
        }

    fun findWearDevicesWithApp(){
            Log.d(TAG, "findWearDevicesWithApp()")
            // FILTER_REACHABLE returns only capable nodes that are currently reachable, so this set
            // is limited to the connected nodes.
            val capabilityInfoTask =
                Wearable.getCapabilityClient(context).getCapability(
                    CAPABILITY_WEAR_APP, CapabilityClient.FILTER_REACHABLE
                )
            capabilityInfoTask.addOnCompleteListener {
                if (it.isSuccessful) {
                    Log.d(TAG, "Capability request succeeded.")
                    val connectedNodes = it.result!!.nodes
                    mWearNodesWithApp = connectedNodes
                    Log.d(TAG, "Capable Nodes: $mWearNodesWithApp")
                    // Runs only on success; a failed capability request neither saves nor sends
                    // anything.
                    verifyNodeAndUpdateUI()
                } else {
                    Log.d(TAG, "Capability request failed to return any results.")
                }
            }
        }

    /**
     * Status is true whenever at least one connected node has the app, even if some nodes lack it.
     * For example, with 2 connected nodes and 1 capable node, the size check 1 < 2 takes the
     * "missing some" branch and leaves buttonStatus true. With 0 capable nodes, the status is
     * false.
     */
    fun verifyNodeAndUpdateUI(){
            Log.d(TAG, "verifyNodeAndUpdateUI()")
            val wearNodesWithApp = mWearNodesWithApp
            val allConnectedNodes = mAllConnectedNodes
            var buttonStatus = true
            if (wearNodesWithApp == null || allConnectedNodes == null) {
                // 경우1 : Waiting on Results
                Log.d(TAG, "Waiting on Results for both connected nodes and nodes with app")
                buttonStatus = false
            } else {
                if (allConnectedNodes.isEmpty()) {
                    // 경우2 : NO_DEVICES
                    Log.d(TAG, "NO_DEVICES")
                    buttonStatus = false
                } else {
                    if (wearNodesWithApp.isEmpty()) {
                        // 경우3 : MISSING_ALL_MESSAGE
                        Log.d(TAG, "MISSING_ALL_MESSAGE")
                        buttonStatus = false
                    } else if (wearNodesWithApp.size < allConnectedNodes.size) {
                        // 경우4 : missing some
                        Log.d(TAG, "installMessage not all")
                    } else {
                        // 경우5 : done
                        Log.d(TAG, "installMessage all")
                    }
                }
            }
            // Every call saves and sends, including the early "waiting" call made when only one
            // query has finished.
            val pref = WatchSharedPref(context)
            pref.saveBoolValue(WatchDataKey.installedWatchApp, buttonStatus)
            sendInstalledWatchAppValueToFlutter(buttonStatus)
    }

    /**
     * This string must match the capability the watch app declares; it has the same value as
     * WatchChannelKey.capabilityWearAppKey.
     */
    companion object{
        /**
         * Name of the capability our wear app must declare, and clients must find.
         */
        const val CAPABILITY_WEAR_APP = "verify_remote_wear_app"
    }
}
