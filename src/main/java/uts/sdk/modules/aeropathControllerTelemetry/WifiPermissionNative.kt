/*
 * Lists, checks and requests the Wi-Fi permissions for the running Android version. All three go
 * through the same permissions() list, so the check and the request agree.
 */
package uts.sdk.modules.aeropathControllerTelemetry

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray

/**
 * The permissions that reading the connected Wi-Fi's SSID needs: fine location, and from Android 13 on
 * also nearby Wi-Fi devices.
 */
object WifiPermissionNative {
    fun permissions(): UTSArray<String> {
        val permissions = UTSArray<String>()
        permissions.push(Manifest.permission.ACCESS_FINE_LOCATION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.push(Manifest.permission.NEARBY_WIFI_DEVICES)
        }
        return permissions
    }

    fun hasWifiPermission(): Boolean {
        val context = UTSAndroid.getAppContext() ?: return false
        // Every permission must be granted; with no app context the result is not granted.
        return permissions().all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Asks the uni activity for the permissions; false when there is no activity to ask through.
     */
    fun requestWifiPermission(): Boolean {
        val activity = UTSAndroid.getUniActivity() ?: return false
        return try {
            // Both callbacks ignore the outcome, so true means the request was made, not that it
            // was granted.
            UTSAndroid.requestSystemPermission(activity, permissions(), { _, _ -> }, { _, _ -> })
            true
        } catch (_: Throwable) {
            false
        }
    }
}
