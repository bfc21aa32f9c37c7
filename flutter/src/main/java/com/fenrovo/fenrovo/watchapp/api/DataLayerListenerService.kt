/*
 * Copies Wear OS data-layer changes into WatchSharedPref, choosing the action by the changed
 * item's exact URI path. Logout and pair paths set boolean flags, bia data is converted from bytes
 * to a stored string, and seeTrend stores the boolean it was sent; other paths and non-change
 * events are ignored.
 */
package com.fenrovo.fenrovo.watchapp.api

import android.util.Log
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.WearableListenerService
import com.fenrovo.fenrovo.watchapp.WatchAppUtils
import com.fenrovo.fenrovo.watchapp.model.WatchSharedPref

class DataLayerListenerService : WearableListenerService() {
    override fun onDataChanged(dataEvents: DataEventBuffer) {
        super.onDataChanged(dataEvents)
        Log.d("DataLayerListener", "DataLayerListenerService onDataChanged")
        dataEvents.forEach { dataEvent: DataEvent ->
            if (dataEvent.type == DataEvent.TYPE_CHANGED) {
                // DataItem changed
                val item = dataEvent.dataItem
                // A null path throws here, at the log call, before anything is written.
                Log.d("DataLayerListener", "path is " + item.uri.path!!)
                val sharedPrefUtil: WatchSharedPref = WatchSharedPref(applicationContext)
                // A compareTo result of zero means an exact, case-sensitive match.
                if (item.uri.path!!.compareTo("/logoutFromWatch") == 0) {
                    //Handle logout from watchapp
                    sharedPrefUtil.saveBoolValue("logInStatus", false)
                } else if (item.uri.path!!.compareTo("/requestPair") == 0) {
                    //Handle if watch request pair
                    sharedPrefUtil.saveBoolValue("requestPair", true)
                } else if (item.uri.path!!.compareTo("/biaData") == 0) {
                    val dataMap = DataMapItem.fromDataItem(item).dataMap
                    // The byte array is read under the same key as the path, and the converter
                    // also gets the pref helper.
                    val convertedData =
                        WatchAppUtils.convertByteToHashMapListBackground(sharedPrefUtil, dataMap.getByteArray("/biaData"))
                    sharedPrefUtil.saveStringValue("biaData", convertedData)
                } else if (item.uri.path!!.compareTo("/seeTrend") == 0) {
                    val dataMapItem = DataMapItem.fromDataItem(dataEvent.dataItem)
                    // If the data map lacks the seeTrend key, true is stored.
                    sharedPrefUtil.saveBoolValue(
                        "seeTrend",
                        dataMapItem.dataMap.getBoolean("/seeTrend", true)
                    )
                }
            }
        }

    }
}
