/*
 * Types for code scanning: request options in typed and JSON form, the success result, a
 * fixed-code error, and listener adapters that hand scanner callbacks to the lambdas they were
 * built with. The frame listener also forwards auto zoom and auto light callbacks, while the photo
 * listener forwards only success and fail.
 */
package uts.sdk.modules.DCloudUniScanCode

import android.graphics.Bitmap
import android.widget.ImageView
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import uts.sdk.modules.DCloudUniCamera.AndroidScannerListener
import uts.sdk.modules.DCloudUniCamera.BarcodeInformation
import uts.sdk.modules.DCloudUniCamera.ScreenShot

/**
 * success gets a ScanCodeSuccess holding result and scanType; fail gets a ScanCodeFail.
 */
open class ScanCodeOptions(
    open var onlyFromCamera: Boolean? = null,
    open var scanType: UTSArray<String>? = null,
    open var success: ((res: ScanCodeSuccess) -> Unit)? = null,
    open var fail: ((res: ScanCodeFail) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null,
)

/**
 * Has the same fields as ScanCodeOptions, with the callbacks held as UTSCallback.
 */
open class ScanCodeOptionsJSONObject : UTSJSONObject() {
    open var onlyFromCamera: Boolean? = null
    open var scanType: UTSArray<String>? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}

open class ScanCodeSuccess(open var result: String, open var scanType: String)

/**
 * Every failure carries code -1 and the same message, whatever went wrong.
 */
open class ScanCodeFail : UniError("uni-scanCode", -1, "scanCode:fail")

/**
 * Hears the scans of camera frames.
 */
open class AndroidScannerFrameListenerImpl(
    private val onSuccess: (barcodeInformations: UTSArray<BarcodeInformation>, screenShot: ScreenShot?) -> Unit,
    private val onFail: (message: String) -> Unit,
    private val onAutoZoom: () -> Unit,
    private val onAutoLight: (isAutoLight: Boolean) -> Unit,
) : AndroidScannerListener {
    /**
     * Each override only forwards its arguments to the matching constructor lambda.
     */
    override fun onSuccess(barcodeInformations: UTSArray<BarcodeInformation>, screenShot: ScreenShot?) = onSuccess.invoke(barcodeInformations, screenShot)
    override fun onFail(message: String) = onFail.invoke(message)
    override fun onAutoZoom() = onAutoZoom.invoke()
    override fun onAutoLight(isAutoLight: Boolean) = onAutoLight.invoke(isAutoLight)
}

/**
 * Hears the scan of a photo.
 */
open class AndroidScannerPhotoListenerImpl(
    private val onSuccess: (barcodeInformations: UTSArray<BarcodeInformation>, screenShot: ScreenShot?) -> Unit,
    private val onFail: (message: String) -> Unit,
) : AndroidScannerListener {
    override fun onSuccess(barcodeInformations: UTSArray<BarcodeInformation>, screenShot: ScreenShot?) = onSuccess.invoke(barcodeInformations, screenShot)
    override fun onFail(message: String) = onFail.invoke(message)
}

object DrawHelper {
    /**
     * Shows the bitmap in the view, replacing any image it had.
     */
    fun drawImageWithBitmap(imageView: ImageView, bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
    }
}
