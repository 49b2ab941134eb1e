package uts.sdk.modules.DCloudUniCamera

import androidx.camera.core.ImageProxy
import io.dcloud.uniappxv.runtime.UniActivityParams
import io.dcloud.uniappxv.runtime.UniNativeViewElement

private const val CAMERA_ISSUE = "Camera: the camera element, its native view and its context"

/**
 * The native camera inside a camera element's native view.
 */
open class CameraInstance(val element: UniNativeViewElement) : CameraImpl {
    open fun start(position: String): Unit = throw NotImplementedError(CAMERA_ISSUE)
    open fun resume(): Unit = throw NotImplementedError(CAMERA_ISSUE)
    open fun requestCameraPermission(callback: () -> Unit): Unit = throw NotImplementedError(CAMERA_ISSUE)
    open fun stop(): Unit = throw NotImplementedError(CAMERA_ISSUE)
    open fun destory(): Unit = throw NotImplementedError(CAMERA_ISSUE)
    open fun switchCamera(position: String): Unit = throw NotImplementedError(CAMERA_ISSUE)
    open fun setFlash(flash: String): Unit = throw NotImplementedError(CAMERA_ISSUE)
    open fun setFrameSize(size: String): Unit = throw NotImplementedError(CAMERA_ISSUE)
    open fun setPhotoResolution(resolution: String): Unit = throw NotImplementedError(CAMERA_ISSUE)
    open fun setScanCode(on: Boolean): Unit = throw NotImplementedError(CAMERA_ISSUE)
    open fun registerStopCallback(): Unit = throw NotImplementedError(CAMERA_ISSUE)
    open fun registerInitDoneCallback(): Unit = throw NotImplementedError(CAMERA_ISSUE)
    override fun takePhoto(options: CameraContextTakePhotoOptions): Unit = throw NotImplementedError(CAMERA_ISSUE)
    override fun startRecord(options: CameraContextStartRecordOptions): Unit = throw NotImplementedError(CAMERA_ISSUE)
    override fun stopRecord(options: CameraContextStopRecordOptions): Unit = throw NotImplementedError(CAMERA_ISSUE)
    override fun setZoom(zoom: Number): Boolean = throw NotImplementedError(CAMERA_ISSUE)
    override fun getCurrentZoom(): Number = throw NotImplementedError(CAMERA_ISSUE)
    override fun setFrameCallback(callback: ((frame: CameraContextOnCameraFrame) -> Unit)?): Unit = throw NotImplementedError(CAMERA_ISSUE)
    override fun setAnalysisCallback(callback: ((imageProxy: ImageProxy) -> Unit)?): Unit = throw NotImplementedError(CAMERA_ISSUE)
    override fun requestRecordAudioPermission(callback: () -> Unit): Unit = throw NotImplementedError(CAMERA_ISSUE)
}

/**
 * Stops the camera when the app goes to the background and starts it again when it comes back.
 */
open class UTSAcvitiyLifeCycleCallback(val cameraInstance: CameraInstance) {
    open fun onResume(params: UniActivityParams): Unit = throw NotImplementedError(CAMERA_ISSUE)
    open fun onPause(params: UniActivityParams): Unit = throw NotImplementedError(CAMERA_ISSUE)
}
