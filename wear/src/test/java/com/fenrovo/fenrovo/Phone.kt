/*
 * Stands in for the phone app and the watch's platform in the tests. It adds or removes the
 * capability that marks the phone app as present, writes Data Layer items on a path as the phone
 * would, reads back what the watch wrote, builds a diary map, and installs the health platform
 * package.
 */
package com.fenrovo.fenrovo

import android.content.Context
import android.content.pm.PackageInfo
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import diary.DiaryCodec
import org.robolectric.Shadows.shadowOf

/** Plays the phone app and the watch's platform for the tests: data items, capability, health package. */
class Phone(private val context: Context) {

    /**
     * Adding the capability locally is what the watch reads as the phone app being installed;
     * removing it reads as uninstalled.
     */
    fun installApp() = Wearable.getCapabilityClient(context).addLocalCapability("verify_remote_phone_app")

    fun uninstallApp() = Wearable.getCapabilityClient(context).removeLocalCapability("verify_remote_phone_app")

    fun send(path: String, value: Any) {
        val request = PutDataMapRequest.create(path)
        // A fresh systemTime makes each send a change, even when the value repeats, so the
        // listeners fire every time.
        request.dataMap.putLong("systemTime", System.nanoTime())
        // Booleans and Strings go as their own types; any other value must be a Map<String, Any>,
        // encoded with DiaryCodec, or the cast throws.
        when (value) {
            is Boolean -> request.dataMap.putBoolean(path, value)
            is String -> request.dataMap.putString(path, value)
            else -> @Suppress("UNCHECKED_CAST") request.dataMap.putByteArray(path, DiaryCodec.encode(value as Map<String, Any>))
        }
        Wearable.getDataClient(context).putDataItem(request.asPutDataRequest())
    }

    /** What the watch put under a path, read back from the Data Layer. */
    fun received(path: String): DataMapItem? = Wearable.getDataClient(context).dataItems.result
        .firstOrNull { it.uri.path == path }?.let { DataMapItem.fromDataItem(it) }

    /**
     * Holds the profile fields getUserProfile reads (height, weight, sex, age); restricted sets
     * isRestrictedClient.
     */
    fun diary(restricted: Boolean = false) = hashMapOf<String, Any>(
        "userIdAndCurrentDay" to "42_2024-05-01", "isRestrictedClient" to restricted,
        "kcal" to 1450, "userHeight" to 180.0, "userWeight" to 80.5, "userSex" to "Male", "userAge" to 40
    )

    companion object {
        // 130000000 is the version the tests treat as new enough; one below it makes BIA
        // unavailable.
        fun installHealthPlatform(context: Context, versionCode: Int = 130000000) {
            val info = PackageInfo()
            info.packageName = "com.samsung.android.service.health"
            @Suppress("DEPRECATION")
            info.versionCode = versionCode
            shadowOf(context.packageManager).installPackage(info)
        }
    }
}
