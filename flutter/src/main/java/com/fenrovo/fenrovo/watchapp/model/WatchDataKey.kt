package com.fenrovo.fenrovo.watchapp.model

/**
 * Keys in the "fenrovo" preferences file. Only logInStatus defaults to true when it is missing.
 */
class WatchDataKey {
    companion object {
        const val preferenceName = "fenrovo"
        const val logInStatus = "logInStatus"
        const val noData = "noData"
        const val requestPair = "requestPair"
        const val biaData = "biaData"
        const val seeTrend = "seeTrend"
        const val systemTime = "systemTime"
        const val installedWatchApp = "installedWatchApp"

    }
}
