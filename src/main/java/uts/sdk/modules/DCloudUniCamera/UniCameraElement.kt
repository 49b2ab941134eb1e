/*
 * Connects JS to a camera. UniCameraElement forwards calls to whatever CameraImpl has been put in
 * camera, answering with error 2003006 when there is none, and CameraContextImpl wraps one element
 * as the JS-facing CameraContext. Frame callbacks are stored on the element and only reach the
 * camera when a frame listener is started.
 */
package uts.sdk.modules.DCloudUniCamera

import androidx.camera.core.ImageProxy
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniElementRegister

/**
 * The camera element: it drives the camera that JS hands it. Without one, the calls that answer fail
 * with "camera fatal error".
 */
open class UniCameraElement : UniElement() {
    open var camera: CameraImpl? = null
    /**
     * Held here until startOnFrame, so registering a callback does not yet deliver frames.
     */
    private var frameCallback: ((frame: CameraContextOnCameraFrame) -> Unit)? = null

    open var zoom: Number
        get() = currentZoom
        set(value) {
            // The setter ignores whether the zoom took effect and does nothing without a camera.
            camera?.setZoom(value)
        }

    /**
     * Reads 1 when no camera is set.
     */
    open val currentZoom: Number
        get() = camera?.getCurrentZoom() ?: 1

    open fun setFrameCallback(callback: (frame: CameraContextOnCameraFrame) -> Unit) {
        frameCallback = callback
    }

    open fun startOnFrame() {
        // Passes null when no callback was registered, which turns frame delivery off.
        camera?.setFrameCallback(frameCallback)
    }

    open fun stopOnFrame() {
        camera?.setFrameCallback(null)
    }

    open fun takePhoto(options: CameraContextTakePhotoOptions) {
        val camera = this.camera ?: return failWithoutCamera(options.fail, options.complete)
        camera.takePhoto(options)
    }

    open fun startRecord(options: CameraContextStartRecordOptions) {
        val camera = this.camera ?: return failWithoutCamera(options.fail, options.complete)
        camera.startRecord(options)
    }

    open fun stopRecord(options: CameraContextStopRecordOptions) {
        val camera = this.camera ?: return failWithoutCamera(options.fail, options.complete)
        camera.stopRecord(options)
    }

    open fun requestRecordAudioPermission(callback: () -> Unit) {
        // Without a camera the callback is never called.
        camera?.requestRecordAudioPermission(callback)
    }

    open fun startAnalysis(callback: (imageProxy: ImageProxy) -> Unit) {
        // Without a camera the analysis callback is dropped and never called.
        camera?.setAnalysisCallback(callback)
    }

    open fun stopAnalysis() {
        camera?.setAnalysisCallback(null)
    }

    private fun failWithoutCamera(fail: ((res: CameraContextFail) -> Unit)?, complete: ((res: Any?) -> Unit)?) {
        val error = CameraContextFail(2003006)
        fail?.invoke(error)
        complete?.invoke(error)
    }
}

/**
 * Registers the "camera" tag with UniCameraElementByJs as its element class.
 */
class UniCameraElementRegister : UniElementRegister("camera", UniCameraElementByJs::class.java)

/**
 * The context that createCameraContext builds on a camera element.
 */
open class CameraContextImpl(private val element: UniCameraElement) : CameraContext {
    /**
     * Replaces any earlier frame callback on the element; every returned listener controls that
     * same single callback.
     */
    override fun onCameraFrame(callback: (frame: CameraContextOnCameraFrame) -> Unit): CameraContextCameraFrameListener? {
        element.setFrameCallback(callback)
        return object : CameraContextCameraFrameListener {
            override fun start(options: CameraContextCameraFrameListenerStartOptions) {
                element.startOnFrame()
                options.success?.invoke(null)
                options.complete?.invoke(null)
            }

            override fun stop(options: CameraContextCameraFrameListenerStopOptions) {
                element.stopOnFrame()
                options.success?.invoke(null)
                options.complete?.invoke(null)
            }
        }
    }

    override fun onAndroidCameraOriginalFrame(callback: (imageProxy: ImageProxy) -> Unit) = element.startAnalysis(callback)

    override fun offAndroidCameraOriginalFrame() = element.stopAnalysis()

    override fun getCurrentZoom(): Number = element.currentZoom

    override fun setZoom(options: CameraContextSetZoomOptions) {
        val camera = element.camera
        // Fails with 2003006 both without a camera and when setZoom returns false because nothing
        // is bound.
        if (camera == null || !camera.setZoom(options.zoom)) {
            val error = CameraContextFail(2003006)
            options.fail?.invoke(error)
            options.complete?.invoke(error)
            return
        }
        options.success?.invoke(null)
        options.complete?.invoke(null)
    }

    /**
     * Photo and record calls go through the element, so they share its no-camera error.
     */
    override fun takePhoto(options: CameraContextTakePhotoOptions) = element.takePhoto(options)

    override fun startRecord(options: CameraContextStartRecordOptions) = element.startRecord(options)

    override fun stopRecord(options: CameraContextStopRecordOptions) = element.stopRecord(options)
}
