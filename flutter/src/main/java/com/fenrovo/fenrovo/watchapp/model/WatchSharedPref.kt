/*
 * Reads and writes booleans and strings in the private preferences file named by
 * WatchDataKey.preferenceName. Writes go through apply(), so they show up in later reads at once,
 * while the save to disk happens in the background.
 */
package com.fenrovo.fenrovo.watchapp.model

import android.content.Context

class WatchSharedPref (context: Context) {
    private val mSharedPref = context.getSharedPreferences(WatchDataKey.preferenceName, Context.MODE_PRIVATE)

    fun saveBoolValue(key: String, value: Boolean){
        with (mSharedPref.edit()) {
            putBoolean(key, value)
            apply()
        }
    }

    fun saveStringValue(key: String, value: String){
        with (mSharedPref.edit()) {
            putString(key, value)
            apply()
        }
    }

    fun loadBoolValue(key: String):Boolean{
        // A missing key reads as true only for logInStatus; every other key defaults to false.
        return mSharedPref.getBoolean(key, key == WatchDataKey.logInStatus)
    }

    fun loadStringValue(key: String):String{
        // A missing key returns the noData value instead of null.
        return mSharedPref.getString(key, WatchDataKey.noData)!!
    }

    /**
     * Resets requestPair to false and logInStatus to true, writing only when the stored value
     * differs. A missing logInStatus already reads as true, so nothing is written for it.
     */
    fun updateRequestPairData(){
        if(mSharedPref.getBoolean(WatchDataKey.requestPair, false)){
            with (mSharedPref.edit()) {
                putBoolean(WatchDataKey.requestPair, false)
                apply()
            }
        }
        if(mSharedPref.getBoolean(WatchDataKey.logInStatus, true) == false){
            with (mSharedPref.edit()) {
                putBoolean(WatchDataKey.logInStatus, true)
                apply()
            }
        }
    }

}
