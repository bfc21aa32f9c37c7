package com.fenrovo.fenrovo.watchapp

import android.content.Context
import android.util.Log
import com.fenrovo.fenrovo.watchapp.model.WatchSharedPref
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.PutDataRequest
import com.google.android.gms.wearable.Wearable
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

/**
 * Handles one Flutter method call. The method name serves as both the data layer path and the data
 * map key.
 */
class WatchDataHandler(
    context: Context,
    call: MethodCall,
    result: MethodChannel.Result
) {
    private val mContext: Context = context
    private val mMethodCall: MethodCall = call
    private val mMethodResult: MethodChannel.Result = result
    private val mSharedPref: WatchSharedPref = WatchSharedPref(context)

    //#region - Flutter to Kotlin
    private fun sendDataToWatchApp(call: MethodCall) {
        // Arguments must be a map whose values ObjectOutputStream can serialize. This send and the
        // login send both update request pair status before sending.
        val diaryData = call.arguments as HashMap<String, Any>
        Log.d("WatchDataHandler", "diaryData $diaryData")

        // 1. To convert HashMap into a Byte Array, we must use Java's Serializable.
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(diaryData)

        // 2. Access the data layer item via its path, and sort the data as an instance of `DataMapItem`
        val watchPutDataMapReq = PutDataMapRequest.create(call.method)

        // 3. Store data inside
        watchPutDataMapReq.dataMap.putLong("systemTime", System.currentTimeMillis())
        // The payload is keyed by the path itself. The systemTime stored just above changes each
        // send, so repeated payloads still count as changed items, and the data layer only
        // notifies on changes.
        watchPutDataMapReq.dataMap.putByteArray(call.method, byteArrayOutputStream.toByteArray())

        // 4. Convert into a `PutDataRequest` to be sent to another device
        val watchPutDataReq = watchPutDataMapReq.asPutDataRequest()

        // 5. Update request pair status
        mSharedPref.updateRequestPairData()

        // 6. Send to watch
        sendDataToWatch(watchPutDataReq)
    }

    /**
     * Sends login status as a boolean data item and marks the pair request before sending.
     */
    private fun sendLogInStatusToWatchApp(call: MethodCall) {
        val status = call.arguments as Boolean

        // 1. update request pair status
        mSharedPref.updateRequestPairData()

        // 2. construct data to send
        val logInReq = getPutDataRequestBoolean(call.method, status)

        // 3. Send to watch
        sendDataToWatch(logInReq)
    }

    /**
     * Unlike login status, this send leaves request pair status untouched.
     */
    private fun sendNutrientVisibleToWatchApp(call: MethodCall) {
        val status = call.arguments as Boolean

        // construct data to send
        val logInReq = getPutDataRequestBoolean(call.method, status)

        // send to watch
        sendDataToWatch(logInReq)
    }

    /**
     * Uses the same serialize-and-put flow as diary data, but does not update request pair status.
     */
    private fun sendNutrientDataToWatchApp(call: MethodCall) {
        val nutrientData = call.arguments as HashMap<String, Any>
        Log.d("WatchDataHandler", "nutrientData $nutrientData" )

        // 1. To convert HashMap into a Byte Array, we must use Java's Serializable.
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(nutrientData)

        // 2. Access the data layer item via its path, and sort the data as an instance of `DataMapItem`
        val nutrientPutDataMapReq = PutDataMapRequest.create(call.method)

        // 3. Store data inside
        nutrientPutDataMapReq.dataMap.putLong("systemTime", System.currentTimeMillis())
        nutrientPutDataMapReq.dataMap.putByteArray(call.method, byteArrayOutputStream.toByteArray())

        // 4. Convert into a `PutDataRequest` to be sent to another device
        val nutrientPutDataReq = nutrientPutDataMapReq.asPutDataRequest()

        sendDataToWatch(nutrientPutDataReq)
    }

    /**
     * The session key goes as a plain string, with no Java serialization.
     */
    private fun sendSessionKeyToWatchApp(call: MethodCall) {
        val sessionKey = call.arguments as String

        // 1. Access the data layer item via its path, and sort the data as an instance of `DataMapItem`
        val sessionKeyPutDataMapReq = PutDataMapRequest.create(call.method)

        // 2. Store data inside
        sessionKeyPutDataMapReq.dataMap.putLong("systemTime", System.currentTimeMillis())
        sessionKeyPutDataMapReq.dataMap.putString(call.method, sessionKey)

        // 3. Convert into a `PutDataRequest` to be sent to another device
        val sessionKeyPutDataReq = sessionKeyPutDataMapReq.asPutDataRequest()

        sendDataToWatch(sessionKeyPutDataReq)
    }
    //#endregion

    //#region - Flutter callbacks
    private fun sendPairStatusToFlutter(result: MethodChannel.Result) {
        // gives true or false
        result.success(mSharedPref.loadBoolValue("requestPair"))
    }

    private fun sendLogInStatusToFlutter(result: MethodChannel.Result) {
        result.success(mSharedPref.loadBoolValue("logInStatus"))
    }

    private fun sendIsExistWatchAppToFlutter(result: MethodChannel.Result) {
        Log.d("WatchDataHandler", "sendIsExistWatchAppToFlutter()")

        result.success(mSharedPref.loadBoolValue("installedWatchApp"))
    }

    /**
     * Replies with the "noData" string itself when empty, and otherwise with a list of maps, so
     * Flutter receives either type.
     */
    private fun sendBIADataToFlutter(result: MethodChannel.Result) {
        val watchBIAData = mSharedPref.loadStringValue("biaData")

        if  (watchBIAData == "noData"){
            result.success(watchBIAData)
        } else {
            val biaList =  WatchAppUtils.convertStringToHashMap(watchBIAData)

            result.success(biaList)
        }
    }

    /**
     * Resets the history to the "noData" marker that the background merge checks before appending.
     */
    private fun makeEmptyBIAData(result: MethodChannel.Result){
        //update bia data key to start the list
        mSharedPref.saveStringValue("biaData", "noData")

        //reply with an empty result
        result.success("")
    }

    /**
     * Read then clear: the stored value is reported once and reset to false, so later checks
     * return false until it is set again.
     */
    private fun sendSeeTrendToFlutter(result: MethodChannel.Result) {
        result.success(mSharedPref.loadBoolValue("seeTrend"))

        // update status to false (reset)
        mSharedPref.saveBoolValue("seeTrend", false)
    }
    //#endregion

    //#region - Functions/Utils
    private fun sendDataToWatch(dataItem: PutDataRequest) {
        // Only success is logged; the Flutter caller is answered once the item is handed on.
        val dataClient = Wearable.getDataClient(mContext)
        val putDataTask = dataClient.putDataItem(dataItem)
        mMethodResult.success(null)

        // This listener runs when the data item has been put successfully.
        putDataTask.addOnSuccessListener { Log.d("passDataToWatchApp", "Success") }
    }

    /**
     * Shared builder for boolean items, stamped with systemTime like the other sends.
     */
    private fun getPutDataRequestBoolean(pathName: String, value: Boolean): PutDataRequest {
        // 1. Access the data layer item via its path, and sort the data as an instance of `DataMapItem`
        val dataPutDataMapReq = PutDataMapRequest.create(pathName)

        // 2. Store data inside
        dataPutDataMapReq.dataMap.putLong("systemTime", System.currentTimeMillis())
        dataPutDataMapReq.dataMap.putBoolean(pathName, value)

        // 3. Convert into a `PutDataRequest` to be sent to another device
        return dataPutDataMapReq.asPutDataRequest()
    }
    //#endregion

    //#region - Methods
    fun runWatchFunction() {
        Log.d("WatchDataHandler", "runWatchFunction: mMethodCall ${mMethodCall.method}")

        // The check methods and makeEmptyBIAData reply with a value, send methods with null and
        // unknown names with notImplemented.
        when (mMethodCall.method) {
            "/diaryData" -> {
                sendDataToWatchApp(mMethodCall)
            }

            "/logInStatus" -> {
                sendLogInStatusToWatchApp(mMethodCall)
            }

            "/nutrientVisible" -> {
                sendNutrientVisibleToWatchApp(mMethodCall)
            }

            "/nutrientData" -> {
                sendNutrientDataToWatchApp(mMethodCall)
            }

            "/sessionKey" -> {
                sendSessionKeyToWatchApp(mMethodCall)
            }

            "/checkRequestPair" -> {
                sendPairStatusToFlutter(mMethodResult)
            }

            "/checkIsLogin" -> {
                sendLogInStatusToFlutter(mMethodResult)
            }

            "/checkInstalledWatchApp" -> {
                sendIsExistWatchAppToFlutter(mMethodResult)
            }

            "/checkSeeTrend" -> {
                sendSeeTrendToFlutter(mMethodResult)
            }

            "/checkBIAData" -> {
                sendBIADataToFlutter(mMethodResult)
            }

            "/makeEmptyBIAData" -> {
                makeEmptyBIAData(mMethodResult)
            }

            else -> mMethodResult.notImplemented()
        }
    }
    //#endregion
}
