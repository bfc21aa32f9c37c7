package com.fenrovo.fenrovo.api

import android.util.Log
import codec.DiaryCodec
import preferences.AppPreferences
import wearable.ConnectionEvent
import wearable.DataEvent
import wearable.DataEventBuffer
import wearable.DataMapItem
import wearable.ListenerService

class DataLayerListenerService : ListenerService() {

    override fun onConnectedNodes(connectionEvent: ConnectionEvent) {
        super.onConnectedNodes(connectionEvent)
        // Any connected node counts as the phone app being present; an empty node list clears the
        // flag.
        if (connectionEvent.connectedNodes.size > 0) {
            AppPreferences(applicationContext).setBoolean("isExistAppInPhone", true)
        } else {
            AppPreferences(applicationContext).setBoolean("isExistAppInPhone", false)
        }
    }

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        super.onDataChanged(dataEvents)
        Log.d("DataLayerListenerService", "DataLayerListenerService onDataChanged")
        for (eventItem: DataEvent in dataEvents) {
            // Type 1: the data item was changed
            if (eventItem.type == 1) {
                val path = eventItem.dataItem.uri.path!!
                Log.d("DataLayerListenerService", "path is $path")

                if (path == "/diaryData") {
                    // Each payload is stored in the data map under a key equal to its path.
                    val byteArray = DataMapItem.fromDataItem(eventItem.dataItem).dataMap.getByteArray("/diaryData")
                    val diarySH = DiaryCodec.decoder.decode(byteArray!!)
                    Log.d("DataLayerListenerService", "diarySH $diarySH")
                    AppPreferences(applicationContext).saveDiaryData(diarySH)
                    Log.d(
                        "onDataChanged",
                        "user ID And Current Day " + diarySH["userIdAndCurrentDay"] as String
                    )
                    // The day key is also kept as its own string; the cast requires the decoded
                    // map to hold a String under it.
                    AppPreferences(applicationContext).setString(
                        "userIdAndCurrentDay",
                        diarySH["userIdAndCurrentDay"] as String
                    )
                    // Receiving diary data marks the watch as logged in, and this happens before
                    // sendUpdate so the update sees the logged-in state.
                    if (!AppPreferences(applicationContext).getBoolean(
                            "isLogIn")) {
                        AppPreferences(applicationContext).setBoolean("isLogIn", true)
                    }
                    // Called only after all saves, so whatever the update reaches reads the new
                    // diary and flags.
                    AppPreferences(applicationContext).sendUpdate()

                } else if (path == "/nutrientData") {

                    val byteArray =
                        DataMapItem.fromDataItem(eventItem.dataItem).dataMap.getByteArray("/nutrientData")
                    val nutrientHashMap = DiaryCodec.decoder.decode(byteArray!!)
                    Log.d("DataLayerListenerService", "nutrientHashMap $nutrientHashMap")
                    AppPreferences(applicationContext).saveNutrients(nutrientHashMap)
                }else if (path=="/logInStatus"){
                    val status =
                        DataMapItem.fromDataItem(eventItem.dataItem).dataMap.getBoolean("/logInStatus")
                    AppPreferences(applicationContext).setBoolean("isLogIn",status)
                    AppPreferences(applicationContext).sendUpdate()
                }else if (path=="/nutrientVisible"){
                    val status =
                        DataMapItem.fromDataItem(eventItem.dataItem).dataMap.getBoolean("/nutrientVisible")
                    AppPreferences(applicationContext).setBoolean("isShowNutrientSummary", status)

                }
            }


        }
    }
}
