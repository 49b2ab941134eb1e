/*
 * Exposes the inherited UniCameraElement camera operations to JavaScript, forwarding each ByJs
 * method to its base counterpart. Option JSON objects are rebuilt as typed option objects whose
 * success, fail and complete lambdas call the matching JS callback when it is present. Bare
 * UTSCallback arguments are turned into Kotlin function values and cached on fnJS, so passing the
 * same callback again reuses the same function.
 */
package uts.sdk.modules.DCloudUniCamera

import androidx.camera.core.ImageProxy
import io.dcloud.uts.UTSCallback

open class UniCameraElementByJs: UniCameraElement() {
  open fun setCameraByJs(cameraImpl: CameraImpl) {
    this.camera = cameraImpl
  }
  open fun setZoomByJs(zoom: Number) {
    this.zoom = zoom
  }
  open fun getCurrentZoomByJs(): Number {
    return this.currentZoom
  }
  // The JS callback is wrapped once and cached in fnJS
  open fun setFrameCallbackByJs(callback: UTSCallback) {
    // The cast requires that any fnJS already cached on this callback has the one-argument frame
    // shape.
    setFrameCallback((if (callback.fnJS != null) {
      callback.fnJS
    } else {
      callback.fnJS = fun(frame: CameraContextOnCameraFrame) {
        callback.invoke(frame)
      }
      callback.fnJS
    }) as (frame: CameraContextOnCameraFrame) -> Unit)
  }
  open fun startOnFrameByJs() {
    startOnFrame()
  }
  open fun stopOnFrameByJs() {
    stopOnFrame()
  }
  open fun takePhotoByJs(options: CameraContextTakePhotoOptionsJSONObject) {
    // Arguments are positional: quality, selfieMirror, then success, fail and complete; a JS
    // callback left null is simply not called.
    takePhoto(CameraContextTakePhotoOptions(options.quality, options.selfieMirror, fun(result: CameraContextTakePhotoResult) {
      options.success?.invoke(result)
    }, fun(fail: CameraContextFail) {
      options.fail?.invoke(fail)
    }, fun(res: Any?) {
      options.complete?.invoke(res)
    }))
  }
  open fun startRecordByJs(options: CameraContextStartRecordOptionsJSONObject) {
    // The record options take the timeout callback first, then timeout and selfieMirror, before
    // the usual three result callbacks.
    startRecord(CameraContextStartRecordOptions(fun(res: Any?) {
      options.timeoutCallback?.invoke(res)
    }, options.timeout, options.selfieMirror, fun(res: Any?) {
      options.success?.invoke(res)
    }, fun(fail: CameraContextFail) {
      options.fail?.invoke(fail)
    }, fun(res: Any?) {
      options.complete?.invoke(res)
    }))
  }
  open fun stopRecordByJs(options: CameraContextStopRecordOptionsJSONObject) {
    stopRecord(CameraContextStopRecordOptions(options.compressed, fun(result: CameraContextStopRecordResult) {
      options.success?.invoke(result)
    }, fun(fail: CameraContextFail) {
      options.fail?.invoke(fail)
    }, fun(res: Any?) {
      options.complete?.invoke(res)
    }))
  }
  open fun requestRecordAudioPermissionByJs(callback: UTSCallback) {
    // Same caching as the frame callback, but the cached function must take no arguments.
    requestRecordAudioPermission((if (callback.fnJS != null) {
      callback.fnJS
    } else {
      callback.fnJS = fun() {
        callback.invoke()
      }
      callback.fnJS
    }) as () -> Unit)
  }
  open fun startAnalysisByJs(callback: UTSCallback) {
    startAnalysis((if (callback.fnJS != null) {
      callback.fnJS
    } else {
      // Each analysed ImageProxy is handed to the JS callback unchanged.
      callback.fnJS = fun(imageProxy: ImageProxy) {
        callback.invoke(imageProxy)
      }
      callback.fnJS
    }) as (imageProxy: ImageProxy) -> Unit)
  }
  open fun stopAnalysisByJs() {
    stopAnalysis()
  }
}
