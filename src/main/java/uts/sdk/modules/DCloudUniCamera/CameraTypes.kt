/*
 * Declares the data and contracts the camera pieces share: option objects whose success, fail and
 * complete callbacks answer each call, result and frame types, the CameraContext offered to JS,
 * the CameraImpl a camera element drives, and the scanner interfaces through which frames and
 * photos become BarcodeInformation. The behaviour lives in the implementations; these types only
 * carry values and fix signatures.
 */
package uts.sdk.modules.DCloudUniCamera

import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.ImageProxy
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import java.io.IOException

/**
 * The shown implementations call success or fail first and then complete with the same value or
 * error.
 */
open class CameraContextSetZoomOptions(
    open var zoom: Number,
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((res: CameraContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

/**
 * quality is "original", "high", "low", or anything else for medium; selfieMirror only affects the
 * front camera.
 */
open class CameraContextTakePhotoOptions(
    open var quality: String? = null,
    open var selfieMirror: Boolean? = null,
    open var success: ((res: CameraContextTakePhotoResult) -> Unit)? = null,
    open var fail: ((res: CameraContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

/**
 * timeout is in seconds; when it ends the recording, timeoutCallback gets the result instead of a
 * stopRecord success.
 */
open class CameraContextStartRecordOptions(
    open var timeoutCallback: ((res: Any?) -> Unit)? = null,
    open var timeout: Number? = null,
    open var selfieMirror: Boolean? = null,
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((res: CameraContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

open class CameraContextStopRecordOptions(
    open var compressed: Boolean? = null,
    open var success: ((res: CameraContextStopRecordResult) -> Unit)? = null,
    open var fail: ((res: CameraContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

open class CameraContextCameraFrameListenerStartOptions(
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((res: CameraContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

open class CameraContextCameraFrameListenerStopOptions(
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((res: CameraContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

open class CameraContextTakePhotoResult(open var tempImagePath: String)

/**
 * Paths of the recorded video and of its JPEG thumbnail.
 */
open class CameraContextStopRecordResult(open var tempVideoPath: String, open var tempThumbPath: String)

/**
 * A camera error: the code through getErrcode, its message from CameraErrorCodes.
 */
open class CameraContextFail(errCode: Number) :
    UniError(UniCameraErrorSubject, getErrcode(errCode), CameraErrorCodes.get(getErrcode(errCode)) ?: "")

/**
 * One camera frame for onCameraFrame: its size and its RGBA pixels.
 */
open class CameraContextOnCameraFrame(open var width: Number, open var height: Number, open var data: ByteArray)

/**
 * start and stop switch delivery of frames to the callback given to onCameraFrame; both report
 * success.
 */
interface CameraContextCameraFrameListener {
    fun start(options: CameraContextCameraFrameListenerStartOptions)
    fun stop(options: CameraContextCameraFrameListenerStopOptions)
}

interface CameraContext {
    /**
     * The result is nullable, but the shown implementation always returns a listener.
     */
    fun onCameraFrame(callback: (frame: CameraContextOnCameraFrame) -> Unit): CameraContextCameraFrameListener?
    fun onAndroidCameraOriginalFrame(callback: (imageProxy: ImageProxy) -> Unit)
    fun offAndroidCameraOriginalFrame()
    fun getCurrentZoom(): Number
    fun setZoom(options: CameraContextSetZoomOptions)
    fun takePhoto(options: CameraContextTakePhotoOptions)
    fun startRecord(options: CameraContextStartRecordOptions)
    fun stopRecord(options: CameraContextStopRecordOptions)
}

/**
 * What the camera element drives: the native camera that JS hands to it.
 */
interface CameraImpl {
    fun takePhoto(options: CameraContextTakePhotoOptions)
    fun startRecord(options: CameraContextStartRecordOptions)
    fun stopRecord(options: CameraContextStopRecordOptions)
    fun setZoom(zoom: Number): Boolean
    fun getCurrentZoom(): Number
    fun setFrameCallback(callback: ((frame: CameraContextOnCameraFrame) -> Unit)?)
    fun setAnalysisCallback(callback: ((imageProxy: ImageProxy) -> Unit)?)
    fun requestRecordAudioPermission(callback: () -> Unit)
}

/**
 * Decodes codes from camera frames and from photo files.
 */
interface AndroidScanner {
    fun processScanBarCode(options: AndroidFrameScannerOptions)

    /**
     * Declares IOException as a checked exception for Java callers; the shown BarcodeScanner
     * reports unreadable files through onFail instead.
     */
    @Throws(IOException::class)
    fun processScanBarCodeWithPhoto(options: AndroidPhotoScannerOptions)
}

/**
 * Hears a scan: the codes found (with a screenshot when one was asked for), a failure, and the hints to
 * zoom in or to light the scene.
 */
interface AndroidScannerListener {
    fun onSuccess(barcodeInformations: UTSArray<BarcodeInformation>, screenShot: ScreenShot?)
    fun onFail(message: String)
    /**
     * These default to no-ops, so a listener only overrides the hints it uses.
     */
    fun onAutoZoom() {}
    fun onAutoLight(isAutoLight: Boolean) {}
}

/**
 * autoZoom asks the scanner to call onAutoZoom when only a zoomed view decodes; needScreenshot
 * asks for the frame along with several codes.
 */
open class AndroidFrameScannerOptions(
    open var image: ImageProxy,
    open var scanType: UTSArray<String>,
    open var autoZoom: Boolean = false,
    open var viewWidth: Number,
    open var viewHeight: Number,
    open var listener: AndroidScannerListener?,
    open var needScreenshot: Boolean = false,
)

open class AndroidPhotoScannerOptions(
    open var context: Context,
    open var filePath: String,
    open var scanType: UTSArray<String>,
    open var listener: AndroidScannerListener?,
)

open class AndroidPhotoScannerOptionsJSONObject : UTSJSONObject() {
    /**
     * lateinit fields throw when read before they are set.
     */
    open lateinit var context: Context
    open lateinit var filePath: String
    open lateinit var scanType: UTSArray<String>
    open var androidScannerListenner: AndroidScannerListener? = null
}

/**
 * One code found: its text, its type, the charset read, its raw bytes (Base64) and where it lies in the
 * image ([left, top, right, bottom]).
 */
open class BarcodeInformation(
    open var result: String,
    open var scanType: String,
    open var charset: String,
    open var rawData: String,
    open var scanArea: UTSArray<Number>,
)

/**
 * Holds the frame bitmap handed back with scan results.
 */
open class ScreenShot(open var bitmap: Bitmap)
