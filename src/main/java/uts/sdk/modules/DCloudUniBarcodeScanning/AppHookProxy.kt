/*
 * Registers a fresh BarcodeScanner as the camera module's scanner when the app is created, so
 * camera frames can be scanned.
 */
package uts.sdk.modules.DCloudUniBarcodeScanning

import android.app.Application
import uts.sdk.modules.DCloudUniCamera.initAndroidScanner

/**
 * The app hook that BuildConfig names: at start it hands the app's barcode scanner to the camera module.
 */
open class AppHookProxy {
    open fun onCreate(application: Application) {
        initAndroidScanner(BarcodeScanner())
    }
}
