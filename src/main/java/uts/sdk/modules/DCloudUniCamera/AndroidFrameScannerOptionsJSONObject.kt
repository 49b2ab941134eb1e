/*
 * Carries frame-scan options as a JSON object; the lateinit fields must be assigned before they
 * are read, while autoZoom defaults to false and the listener to null.
 */
package uts.sdk.modules.DCloudUniCamera

import androidx.camera.core.ImageProxy
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class AndroidFrameScannerOptionsJSONObject : UTSJSONObject() {
    open lateinit var imageProxy: ImageProxy
    open lateinit var scanType: UTSArray<String>;
    open var autoZoom: Boolean = false;
    open lateinit var width: Number;
    open lateinit var height: Number;
    open var androidScannerListenner: AndroidScannerListener? = null
}
