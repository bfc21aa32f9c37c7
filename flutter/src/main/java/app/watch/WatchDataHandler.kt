/*
 * Answers one Flutter method call about the paired watch, either by reading flags kept in
 * SharedPrefs or by pushing data to the Wear data layer. dispatch picks the handler from
 * call.method. Read handlers reply with a stored value. Write handlers build a data item whose
 * path and payload key are both the method name, add a systemTime stamp, and pass it to
 * sendDataItem. An instance serves one call, since call and result are fixed when it is built.
 */
package app.watch

import android.content.Context
import android.util.Log
import app.prefs.SharedPrefs
import com.google.android.gms.tasks.Task
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.PutDataRequest
import com.google.android.gms.wearable.Wearable
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

class WatchDataHandler(private val context: Context,
							 private val call: MethodCall,
							 private val result: MethodChannel.Result) {

	private val sharedPref: SharedPrefs = SharedPrefs(context)


	/**
	 * The changing systemTime makes each put differ from the last, so the data layer treats a
	 * repeated value, such as the same boolean sent twice, as a new change.
	 */
	fun buildDataRequest(path: String, value: Boolean): PutDataRequest {
		var dataRequest = PutDataMapRequest.create(path)
		dataRequest.dataMap.putLong("systemTime", System.currentTimeMillis())
		dataRequest.dataMap.putBoolean(path, value)
		return dataRequest.asPutDataRequest()
	}



	/**
	 * Write branches answer success(null) as soon as the put is queued, before the watch has the
	 * data. If the argument has the wrong type, the cast in the handler throws before any reply is
	 * sent.
	 */
	fun dispatch() {
		Log.d("WatchDataHandler", "runWatchFunction: mMethodCall ${call.method}")
		when (call.method) {
			"/checkIsLogin" -> checkLogInStatus(result)
			"/sessionKey" -> { handleSessionKey(call); result.success(null) }
			"/diaryData" -> { handleDiaryData(call); result.success(null) }
			"/nutrientData" -> { handleNutrientData(call); result.success(null) }
			"/nutrientVisible" -> { handleNutrientVisible(call); result.success(null) }
			"/logInStatus" -> { handleLogInStatus(call); result.success(null) }
			"/checkInstalledWatchApp" -> checkWatchAppInstalled(result)
			"/checkRequestPair" ->checkRequestPair(result)
			"/checkBIAData" ->checkBiaData(result)
			"/makeEmptyBIAData" ->clearBiaData(result)
			"/checkSeeTrend" -> checkSeeTrend(result)
			else -> result.notImplemented()
		}
	}

	fun checkLogInStatus(result: MethodChannel.Result) {
		result.success(sharedPref.getValue("logInStatus"))
	}

	fun checkWatchAppInstalled(result: MethodChannel.Result) {
		Log.d("WatchDataHandler", "sendIsExistWatchAppToFlutter()")
		result.success(sharedPref.getValue("installedWatchApp"))
	}


	fun checkRequestPair(result: MethodChannel.Result) {
		result.success(sharedPref.getValue("requestPair"))
	}

	/**
	 * This is a one-shot read: it returns the stored value and then resets the flag to false, so a
	 * second call returns false until something sets it again.
	 */
	fun checkSeeTrend(result: MethodChannel.Result) {
		result.success(sharedPref.getValue("seeTrend"))
		sharedPref.putBoolean("seeTrend", false)
	}

	/**
	 * Stores the "noData" marker that checkBiaData recognises, and replies with an empty string
	 * rather than null.
	 */
	fun clearBiaData(result: MethodChannel.Result) {
		sharedPref.putString("biaData", "noData")
		result.success("")
	}

	/**
	 * When the marker is stored, the marker string itself goes back to Dart; any other stored text
	 * is parsed through WatchAppUtils.parseList.
	 */
	fun checkBiaData(result: MethodChannel.Result) {
		val hmObj =sharedPref.getString("biaData")
		if(hmObj == "noData") {
			result.success(hmObj)
		} else {
			val hashMapList = WatchAppUtils.parseList(hmObj)
			result.success(hashMapList)
		}
	}


	fun handleLogInStatus(call: MethodCall) {
		val value = call.arguments as Boolean
		sharedPref.commit()
		sendDataItem(buildDataRequest(call.method, value))
	}

	/**
	 * Builds the request by hand because the payload is a string, but uses the same path, key and
	 * systemTime layout as buildDataRequest.
	 */
	fun handleSessionKey(call: MethodCall) {
		val sessionKey = call.arguments as String
		val request = PutDataMapRequest.create(call.method)
		request.dataMap.putLong("systemTime", System.currentTimeMillis())
		request.dataMap.putString(call.method, sessionKey)
		val data =  request.asPutDataRequest()
		sendDataItem(data)
	}

	/**
	 * The map is Java-serialized with ObjectOutputStream, so the receiving side must read it back
	 * with ObjectInputStream and compatible classes.
	 */
	fun handleNutrientData(call: MethodCall) {
		val data = call.arguments as HashMap<String, Any>
		Log.d("WatchDataHandler", "nutrientData $data")
		val obOutput1 = ByteArrayOutputStream()
		val out = ObjectOutputStream(obOutput1)
		out.writeObject(data)

		val request = PutDataMapRequest.create(call.method)
		request.dataMap.putLong("systemTime", System.currentTimeMillis())
		request.dataMap.putByteArray(call.method, obOutput1.toByteArray())

		sendDataItem(request.asPutDataRequest())
	}

	fun handleNutrientVisible(call: MethodCall) {
		val value = call.arguments as Boolean
		val dataRequest: PutDataRequest = buildDataRequest(call.method, value)
		sendDataItem(dataRequest)
	}

	/**
	 * Uses the same encoding as handleNutrientData, and commits the shared preferences just before
	 * sending.
	 */
	fun handleDiaryData(call: MethodCall) {
		val data: HashMap<String, Any> =  call.arguments as HashMap<String, Any>
		Log.d("WatchDataHandler", "diaryData $data")
		val obOutput1 = ByteArrayOutputStream()
		val out = ObjectOutputStream(obOutput1)
		out.writeObject(data)
		val request = PutDataMapRequest.create(call.method)
		request.dataMap.putLong("systemTime", System.currentTimeMillis())
		request.dataMap.putByteArray(call.method, obOutput1.toByteArray())
		val dataRequest: PutDataRequest = request.asPutDataRequest()
		sharedPref.commit()
		sendDataItem(dataRequest)
	}

	/**
	 * The put runs asynchronously and only its success is observed, through logSuccess.
	 */
	fun sendDataItem(request: PutDataRequest) {
		val task: Task<DataItem> = Wearable.getDataClient(context).putDataItem(request)
		task.addOnSuccessListener { logSuccess(it) }
	}

	fun logSuccess(dataItem: DataItem){
		Log.d("passDataToWatchApp", "Success")
	}

}
