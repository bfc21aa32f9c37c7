/*
 * Turns Java-serialized map payloads into lists and merges them into the JSON list kept under the
 * "biaData" preference. appendData only builds the new JSON string, and saving it is left to the
 * caller.
 */
package app.watch

import android.util.Log
import app.prefs.SharedPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream

abstract class WatchAppUtils {

    companion object {

        fun deserialize(data: ByteArray?): List<HashMap<String, Any>> {
            return data?.let { d ->
                val obItem: ObjectInputStream = ObjectInputStream(ByteArrayInputStream(d))
                val item: Any? = obItem.readObject()
                // Always yields one element, and the map's key and value types are not checked at
                // runtime.
                listOf(item as HashMap<String, Any>)
            } ?: emptyList()
        }

        fun appendData(sharedPref: SharedPrefs, data: ByteArray?): String {

            data?.let { d ->
                val obItem = ObjectInputStream(ByteArrayInputStream(d))
                val item = obItem.readObject() as HashMap<String, Any>
                val hmObj = sharedPref.getString("biaData")
                // "noData" marks that no list exists yet, so a one-element list is started.
                return if (hmObj == "noData") {
                    Log.d("WatchAppUtils", "WatchDataKey.noData create list")
                    Gson().toJson(listOf(item))
                } else {
                    Log.d("WatchAppUtils", "WatchDataKey Exist data, use list")
                    // Gson reads untyped numbers back as Double, so a stored [{"a":1}] plus an
                    // Integer 2 under b becomes [{"a":1.0},{"b":2}].
                    val hashMapList = parseList(hmObj).toMutableList()
                    hashMapList.add(item)
                    Gson().toJson(hashMapList.toList())
                }
            } ?: return ""
        }

        fun parseList(storedHashMapString: String): List<HashMap<String, Any>> {
            val listType = object : TypeToken<List<HashMap<String, Any>>>() {}.type
            return Gson().fromJson(storedHashMapString, listType)
        }

    }

}
