/*
 * Turns watch data into lists of string-keyed maps, deserializing byte arrays through an
 * allowlisted Java object stream and parsing JSON with Gson. The background path merges one
 * decoded map into the "biaData" string held by WatchSharedPref and returns the new JSON without
 * saving it.
 */
package com.fenrovo.fenrovo.watchapp

import android.util.Log
import com.fenrovo.fenrovo.watchapp.model.WatchSharedPref
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayInputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass

class WatchAppUtils {
    companion object {
        private val allowedClassNames = setOf(
            "java.util.HashMap", "java.util.LinkedHashMap", "java.util.ArrayList",
            "java.util.Arrays\$ArrayList", "java.lang.String", "java.lang.Number",
            "java.lang.Integer", "java.lang.Long", "java.lang.Double", "java.lang.Float",
            "java.lang.Short", "java.lang.Byte", "java.lang.Boolean", "java.lang.Character",
            "[Ljava.lang.Object;", "[Ljava.lang.String;",
            "[B", "[I", "[J", "[D", "[F", "[Z"
        )

        private fun readHashMap(byteArray: ByteArray): HashMap<String, Any> {
            val objectInputStream = object : ObjectInputStream(ByteArrayInputStream(byteArray)) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    // Each class descriptor in the stream is checked before loading, and any name
                    // outside the set aborts the read; Number is listed because boxed numbers
                    // carry it as their serialized superclass.
                    if (desc.name !in allowedClassNames) {
                        throw InvalidClassException(desc.name, "Unexpected class in watch data")
                    }
                    return super.resolveClass(desc)
                }
            }
            // Only the HashMap class is checked here, not its type arguments, so a top-level
            // ArrayList fails with ClassCastException while a LinkedHashMap passes.
            return objectInputStream.readObject() as HashMap<String, Any>
        }

        fun convertStringToHashMap(storedHashMapString: String): List<HashMap<String, Any>> {
            val gson = Gson()
            val type = object: TypeToken<List<HashMap<String, Any>>>() {}.type

            // Numbers come back as Double, because Gson maps untyped JSON numbers to Double for an
            // Any value.
            return gson.fromJson(storedHashMapString, type)
        }

        /**
         * A null input gives an empty list; otherwise the one decoded map is wrapped in a
         * one-element list.
         */
        fun convertByteToHashMapList(byteArray: ByteArray?): List<HashMap<String, Any>> {
            var biaData: List<HashMap<String, Any>> = emptyList()
            if (byteArray != null) {
                val hashMap = readHashMap(byteArray)

                biaData = listOf(hashMap)
            }

            return biaData
        }

        fun convertByteToHashMapListBackground(sharedPref: WatchSharedPref, byteArray: ByteArray?): String {
            // get old watch bia data first (noData/exist)
            // if noData
            //      create a new list with the new data
            // if exist
            //      get the stored list first and add the new data to it

            var biaData = ""
            if (byteArray != null) {
                val hashMap = readHashMap(byteArray)

                val oldBIAData = sharedPref.loadStringValue("biaData")
                // The literal "noData" marks an empty store; any other value is parsed as a JSON
                // list, so a stored list of two maps becomes three after the append.
                if (oldBIAData == "noData"){
                    Log.d("WatchAppUtils", "WatchDataKey.noData create list")
                    val watchNewBIAData = listOf(hashMap)
                    biaData = Gson().toJson(watchNewBIAData)
                } else {
                    Log.d("WatchAppUtils", "WatchDataKey Exist data, use list")
                    val incomingBIAData = convertStringToHashMap(oldBIAData).toMutableList()
                    incomingBIAData.add(hashMap)
                    val watchNewBIAData = incomingBIAData.toList()
                    biaData = Gson().toJson(watchNewBIAData)
                }

            }
            return biaData
        }
    }
}
