/*
 * Keeps the watch's stored settings in step with what the phone pushes over the Wearable Data
 * Layer. onConnectedNodes records whether any node is connected, and onDataChanged routes each
 * changed data item by its URI path. Diary and nutrient payloads are decoded and saved through
 * SharedPrefStore; login and nutrient-visibility booleans are stored as flags. A new
 * SharedPrefStore is built for every call, so shared state lives only in the stored preferences.
 * On the diary and login paths, initFlags and the isLogIn write come before sendUpdate.
 */
package com.fenrovo.fenrovo.api

import android.util.Log
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.WearableListenerService
import diary.DiaryCodec
import preferences.SharedPrefStore

class DataLayerListenerService : WearableListenerService() {

    override fun onConnectedNodes(connectedNodes: List<Node>) {
        super.onConnectedNodes(connectedNodes)
        // A non-empty node list stores true and an empty list stores false, so the flag is
        // rewritten on every callback.
        if (connectedNodes.size > 0) {
            SharedPrefStore(applicationContext).putBoolean("isExistAppInPhone", true)
        } else {
            SharedPrefStore(applicationContext).putBoolean("isExistAppInPhone", false)
        }
    }

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        super.onDataChanged(dataEvents)
        Log.d("DataLayerListenerService", "DataLayerListenerService onDataChanged")
        for (eventItem: DataEvent in dataEvents) {
            // Type 1: the data item was changed
            if (eventItem.type == 1) {
                // Only the URI path picks the branch; items with any other path are ignored.
                val path = eventItem.dataItem.uri.path!!
                Log.d("DataLayerListenerService", "path is $path")

                if (path == "/diaryData") {
                    // The byte array is read under a key equal to the path itself; if it is
                    // absent, the !! on the next line throws.
                    val byteArray = DataMapItem.fromDataItem(eventItem.dataItem).dataMap.getByteArray("/diaryData")
                    val diarySH = DiaryCodec.decoder.decode(byteArray!!)
                    Log.d("DataLayerListenerService", "diarySH $diarySH")
                    SharedPrefStore(applicationContext).saveSettings(diarySH)
                    // The as String cast requires the decoded map to hold a String under
                    // userIdAndCurrentDay, and that value is then also stored as its own
                    // preference.
                    Log.d(
                        "onDataChanged",
                        "user ID And Current Day " + diarySH["userIdAndCurrentDay"] as String
                    )
                    SharedPrefStore(applicationContext).putString(
                        "userIdAndCurrentDay",
                        diarySH["userIdAndCurrentDay"] as String
                    )
                    // Receiving diary data marks the watch as paired and logged in, and this
                    // happens before sendUpdate so the update sees that state.
                    SharedPrefStore(applicationContext).initFlags()
                    // isLogIn is written only when it is not already true, so an existing true is
                    // left untouched.
                    if (!SharedPrefStore(applicationContext).getBoolean(
                            "isLogIn")) {
                        SharedPrefStore(applicationContext).putBoolean("isLogIn", true)
                    }
                    SharedPrefStore(applicationContext).sendUpdate()

                } else if (path == "/nutrientData") {

                    val byteArray =
                        DataMapItem.fromDataItem(eventItem.dataItem).dataMap.getByteArray("/nutrientData")
                    val nutrientHashMap = DiaryCodec.decoder.decode(byteArray!!)
                    Log.d("DataLayerListenerService", "nutrientHashMap $nutrientHashMap")
                    SharedPrefStore(applicationContext).saveNutrients(nutrientHashMap)
                }else if (path=="/logInStatus"){
                    val status =
                        DataMapItem.fromDataItem(eventItem.dataItem).dataMap.getBoolean("/logInStatus")
                    SharedPrefStore(applicationContext).initFlags()
                    // Unlike the diary branch, the received status overwrites isLogIn
                    // unconditionally, so false is stored too.
                    SharedPrefStore(applicationContext).putBoolean("isLogIn",status)
                    SharedPrefStore(applicationContext).sendUpdate()
                }else if (path=="/nutrientVisible"){
                    val status =
                        DataMapItem.fromDataItem(eventItem.dataItem).dataMap.getBoolean("/nutrientVisible")
                    // This branch stores the flag without calling initFlags or sendUpdate.
                    SharedPrefStore(applicationContext).putBoolean("isShowNutrientSummary", status)

                }
            }


        }
    }
}
