/*
 * Exposes a CameraInstance built on a native view element to the JS bridge. Every ByJs method
 * except requestCameraPermissionByJs passes its arguments unchanged to the inherited method of the
 * same base name. That one first turns the JS callback into a no-argument Kotlin function and
 * stores it on the callback for reuse.
 */
package uts.sdk.modules.DCloudUniCamera

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSCallback

open class CameraInstanceByJs : CameraInstance {
    constructor(element: UniNativeViewElement) : super(element)
    open fun startByJs(position: String): Unit {
        this.start(position)
    }

    open fun resumeByJs(): Unit {
        this.resume()
    }

    open fun requestCameraPermissionByJs(callback: UTSCallback): Unit {
        // the wrapper is cached on the callback so the same JS function maps to the same native function
        val fnJS = if (callback.fnJS != null) {
            callback.fnJS
        } else {
            // This runs only when no wrapper is stored yet, so later requests with the same
            // callback reuse this function.
            callback.fnJS = fun(){
                callback.invoke()
            }
            callback.fnJS
        }
        // The cast relies on fnJS holding a no-argument function, as the wrapper built above is.
        // Calling it invokes the JS callback with no arguments.
        this.requestCameraPermission(fnJS as () -> Unit)
    }

    open fun stopByJs(): Unit {
        this.stop()
    }

    open fun destoryByJs(): Unit {
        this.destory()
    }

    open fun switchCameraByJs(position: String): Unit {
        this.switchCamera(position)
    }

    open fun setFlashByJs(flash: String): Unit {
        this.setFlash(flash)
    }

    open fun setFrameSizeByJs(size: String): Unit {
        this.setFrameSize(size)
    }

    open fun setPhotoResolutionByJs(resolution: String): Unit {
        this.setPhotoResolution(resolution)
    }

    open fun setScanCodeByJs(on: Boolean): Unit {
        this.setScanCode(on)
    }

    open fun registerStopCallbackByJs(): Unit {
        this.registerStopCallback()
    }

    open fun registerInitDoneCallbackByJs(): Unit {
        this.registerInitDoneCallback()
    }

}
