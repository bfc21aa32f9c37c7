/*
 * Defines the string constants shared by the native side and Flutter. The same strings serve as
 * data-layer paths and as method names. For example, DataChangedController matches an item path
 * against pairSH and then invokes a method called pairSH.
 */
package com.fenrovo.fenrovo.watchapp.model

class WatchChannelKey {
    companion object {
        /**
         * Name of the MethodChannel used by both controllers.
         */
        const val watchAppChannel = "WATCH_APP_CHANNEL"
        const val pairSH = "/requestPair"
        const val checkPairSH = "/checkRequestPair"
        const val checkInstalledWatchApp = "/checkInstalledWatchApp"
        const val capabilityWearAppKey = "verify_remote_wear_app"
        const val biaDataSH = "/biaData"
        const val checkBIADataSH = "/checkBIAData"
        const val seeTrendSH = "/seeTrend"
        const val checkSeeTrendSH = "/checkSeeTrend"
        const val diarySH = "/diaryData"
        const val sessionKey = "/sessionKey"
        const val nutrientVisibleSH = "/nutrientVisible"
        const val nutrientDataSH = "/nutrientData"
        const val checkIsLoginSH = "/checkIsLogin"
        const val logoutFromWatchSH = "/logoutFromWatch"
        const val loginSH = "/logInStatus"
        const val makeEmptyBIAData = "/makeEmptyBIAData"
    }
    
}
