/*
 * Wraps a CameraContext for script callers. Script callbacks arrive as UTSCallback and are adapted
 * to Kotlin function types, and each JSON options object is rebuilt as its typed options class,
 * with success, fail and complete wrapped in lambdas. A frame listener returned by the context is
 * registered with UTSBridge as a separate proxy object, and its handle is returned to the script.
 */
package uts.sdk.modules.DCloudUniCamera

import androidx.camera.core.ImageProxy
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback

open class CameraContextByJsProxy constructor(ins: CameraContext) {
    open lateinit var __instance: CameraContext;
    init {
        this.__instance = ins
    }
    open fun onCameraFrameByJs(callback: UTSCallback): Int {
        // the wrapper is cached on the callback so the same function is reused
        val listener = this.__instance.onCameraFrame((callback.fnJS ?: run {
            callback.fnJS = { frame: CameraContextOnCameraFrame -> callback.invoke(frame) }
            callback.fnJS
        }) as (frame: CameraContextOnCameraFrame) -> Unit)
        // Returns the handle of the registered proxy, or 0 when the context returns no listener.
        return if (listener != null) {
            UTSBridge.registerJavaScriptClassInstance(
                CameraContextCameraFrameListenerByJsProxy(listener)
            )
        } else {
            0
        }
    }
    open fun onAndroidCameraOriginalFrameByJs(callback: UTSCallback) {
        return this.__instance.onAndroidCameraOriginalFrame((callback.fnJS ?: run {
            callback.fnJS = { imageProxy: ImageProxy -> callback.invoke(imageProxy) }
            callback.fnJS
        }) as (imageProxy: ImageProxy) -> Unit)
    }
    open fun offAndroidCameraOriginalFrameByJs() {
        return this.__instance.offAndroidCameraOriginalFrame()
    }
    open fun getCurrentZoomByJs(): Number {
        return this.__instance.getCurrentZoom()
    }
    open fun setZoomByJs(options: CameraContextSetZoomOptionsJSONObject) {
        // Each lambda reads options.success, fail or complete only when it fires, so a null
        // callback is skipped and one assigned later is still called.
        return this.__instance.setZoom(
            CameraContextSetZoomOptions(options.zoom, { res -> options.success?.invoke(res) }, { res -> options.fail?.invoke(res) }, { res -> options.complete?.invoke(res) })
        )
    }
    open fun takePhotoByJs(options: CameraContextTakePhotoOptionsJSONObject) {
        return this.__instance.takePhoto(
            CameraContextTakePhotoOptions(options.quality, options.selfieMirror, { res -> options.success?.invoke(res) }, { res -> options.fail?.invoke(res) }, { res -> options.complete?.invoke(res) })
        )
    }
    open fun startRecordByJs(options: CameraContextStartRecordOptionsJSONObject) {
        // The timeout callback is wrapped the same way and passed first, matching the
        // constructor's parameter order.
        return this.__instance.startRecord(
            CameraContextStartRecordOptions({ res -> options.timeoutCallback?.invoke(res) }, options.timeout, options.selfieMirror, { res -> options.success?.invoke(res) }, { res -> options.fail?.invoke(res) }, { res -> options.complete?.invoke(res) })
        )
    }
    open fun stopRecordByJs(options: CameraContextStopRecordOptionsJSONObject) {
        return this.__instance.stopRecord(
            CameraContextStopRecordOptions(options.compressed, { res -> options.success?.invoke(res) }, { res -> options.fail?.invoke(res) }, { res -> options.complete?.invoke(res) })
        )
    }
}
