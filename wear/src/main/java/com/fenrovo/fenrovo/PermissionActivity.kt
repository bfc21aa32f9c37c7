package com.fenrovo.fenrovo

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permissions of the watch app's activities; a request's answer comes back to the
 * activity's onRequestPermissionsResult.
 */
object PermissionActivity {
    fun hasPermissions(activity: Activity, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    fun requestPermissions(activity: Activity, requestCode: Int, permissions: Array<String>) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
}
