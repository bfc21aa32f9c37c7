/*
 * Turns a buffer of Wearable data-layer events into Flutter method calls on the watch-app channel.
 * runDataEvents walks the buffer once, skips any event that is not a change, and picks an action
 * by the data item's URI path. A logout path sends false and a pair path sends true. A BIA-data
 * path sends its byte array after WatchAppUtils converts it, and a trend path sends a boolean. A
 * path that matches none of these is ignored.
 */
package com.fenrovo.fenrovo.watchapp.api

import android.util.Log
import com.fenrovo.fenrovo.watchapp.WatchAppUtils
import com.fenrovo.fenrovo.watchapp.model.WatchChannelKey
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class DataChangedController (
    private val mDataEvents: DataEventBuffer,
    private val mBinaryMessenger: BinaryMessenger
) {

    fun runDataEvents(){
            Log.d("DataChangedController", "Android App onDataChanged")
            // Each event is handled on its own. One buffer can therefore lead to several Flutter
            // calls, made in buffer order.
            for (event in mDataEvents) {
                // Deletion events are skipped entirely.
                if (event.type == DataEvent.TYPE_CHANGED) {
                    //DataChanged
                    val item = event.dataItem

                    val dataMap: DataMap
                    Log.d("onDataChanged", "Android App path is " + item.uri.path!!)
                    // compareTo returning 0 means the path equals the key exactly; a prefix or a
                    // trailing segment does not match.
                    if (item.uri.path!!.compareTo(WatchChannelKey.logoutFromWatchSH) == 0) {
                        val watchAppChannel = MethodChannel(mBinaryMessenger, WatchChannelKey.watchAppChannel)
                        watchAppChannel.invokeMethod(WatchChannelKey.logoutFromWatchSH, false)
                        // The continue skips the remaining path checks once a match has been
                        // handled.
                        continue
                    }
                    if (item.uri.path!!.compareTo(WatchChannelKey.pairSH) == 0) {
                        dataMap = DataMapItem.fromDataItem(item).dataMap
                        val watchAppChannel = MethodChannel(mBinaryMessenger, WatchChannelKey.watchAppChannel)
                        watchAppChannel.invokeMethod(WatchChannelKey.pairSH, true)
                        continue
                    }
                    if (item.uri.path!!.compareTo(WatchChannelKey.biaDataSH) == 0) {
                        dataMap = DataMapItem.fromDataItem(item).dataMap
                        val watchAppChannel = MethodChannel(mBinaryMessenger, WatchChannelKey.watchAppChannel)
                        // The byte array is read from the data map under the same string as the
                        // path.
                        watchAppChannel.invokeMethod(WatchChannelKey.biaDataSH,  WatchAppUtils.convertByteToHashMapList(dataMap.getByteArray(
                            WatchChannelKey.biaDataSH)))
                        continue
                    }
                    if (item.uri.path!!.compareTo(WatchChannelKey.seeTrendSH) == 0) {
                        dataMap = DataMapItem.fromDataItem(item).dataMap
                        val watchAppChannel = MethodChannel(mBinaryMessenger, WatchChannelKey.watchAppChannel)
                        // If the data map has no such key, Flutter receives true.
                        watchAppChannel.invokeMethod(WatchChannelKey.seeTrendSH,  dataMap.getBoolean(WatchChannelKey.seeTrendSH, true))
                    }
                }
            }
    }

}
