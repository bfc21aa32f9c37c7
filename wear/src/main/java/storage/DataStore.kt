package storage

import android.content.Context
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import diary.DiaryCodec
import preferences.SharedPrefStore

/**
 * What the watch shares with the phone. A BIA result is sent as /biaData; clearing, on logging out
 * on the watch, forgets the phone's diary data and tells the phone (/logoutFromWatch).
 */
class DataStore(private val context: Context) {

    fun save(result: HashMap<String, Any>) {
        val request = PutDataMapRequest.create("/biaData")
        request.dataMap.putLong("systemTime", System.currentTimeMillis())
        request.dataMap.putByteArray("/biaData", DiaryCodec.encode(result))
        Wearable.getDataClient(context).putDataItem(request.asPutDataRequest())
    }

    fun clear() {
        SharedPrefStore(context).clearData()
        val request = PutDataMapRequest.create("/logoutFromWatch")
        request.dataMap.putLong("systemTime", System.currentTimeMillis())
        request.dataMap.putBoolean("/logoutFromWatch", true)
        Wearable.getDataClient(context).putDataItem(request.asPutDataRequest())
    }
}
