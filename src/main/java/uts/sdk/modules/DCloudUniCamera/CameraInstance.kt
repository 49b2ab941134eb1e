/*
 * Runs a CameraX session for one native view. start checks the camera permission and, once the
 * provider is ready, bind attaches preview, frame analysis, photo capture and video to the
 * activity's lifecycle. Every frame passes through onFrame, which keeps the latest bitmap for
 * video thumbnails and hands it to the frame callback and then to either the analysis callback or
 * the registered scanner. Flash, frame size and photo resolution are stored in fields and applied
 * on the next bind or by a partial rebind, and recording results travel from startRecord or
 * stopRecord to onFinalize through onRecordFinalized.
 */
package uts.sdk.modules.DCloudUniCamera

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Size
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import io.dcloud.uniappxv.runtime.UniActivityLifecycleCallback
import io.dcloud.uniappxv.runtime.UniActivityParams
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uO
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * The native camera inside a camera element's native view, on CameraX: a preview, photo capture, frame
 * analysis and video recording bound to the activity. Its events go to the camera element around it.
 */
open class CameraInstance(val element: UniNativeViewElement) : CameraImpl {
    /**
     * Read anew on each use; it throws if the element has no activity, so every method needs the
     * element attached.
     */
    private val activity: Activity get() = element.getAndroidActivity()!!
    /**
     * Created and bound to the element at construction, before any camera is started.
     */
    private val previewView = PreviewView(activity).also { element.bindAndroidView(it) }
    private val handler = Handler(Looper.getMainLooper())
    private var provider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var imageCapture: ImageCapture? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    private var position = "back"
    private var flash = "auto"
    /**
     * 0 means no photo quality has been chosen yet, which buildCapture turns into 95.
     */
    private var jpegQuality = 0
    private var frameSize = Size(480, 640)
    private var photoResolution: Size? = null
    private var scanCode = false
    private var reportStop = false
    private var reportInitDone = false
    /**
     * Whether the camera was bound when the app went to the background; resumeFromOutside consumes
     * it.
     */
    private var wasRunning = false
    private var frameCallback: ((frame: CameraContextOnCameraFrame) -> Unit)? = null
    private var analysisCallback: ((imageProxy: ImageProxy) -> Unit)? = null
    /**
     * The latest analysed frame, kept for the video thumbnail; stop does not clear it.
     */
    private var lastFrame: Bitmap? = null
    private var recording: Recording? = null
    private var recordingFile: File? = null
    private var recordTimeout: Runnable? = null
    /**
     * Set by stopRecord or the timeout before ending a recording, and taken once by onFinalize.
     */
    private var onRecordFinalized: ((result: CameraContextStopRecordResult) -> Unit)? = null

    private fun dispatch(type: String, detail: Any? = null) = resolveCameraElement(element)?.dispatchEvent(type, detail)

    private fun granted(permission: String) = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /** Opens the "back" or "front" camera; without the camera permission it reports an error. */
    open fun start(position: String) {
        this.position = position
        if (!granted(Manifest.permission.CAMERA)) {
            // Error 2003002 goes out as an event and nothing is bound, though the position is
            // already stored.
            dispatch("error", CameraContextFail(2003002))
            return
        }
        val future = ProcessCameraProvider.getInstance(activity)
        // bind runs on the main thread once the provider future completes, so start returns before
        // the camera is open.
        future.addListener({ bind(future.get()) }, activity.mainExecutor)
    }

    private fun bind(provider: ProcessCameraProvider) {
        this.provider = provider
        // Clears earlier use cases, so every bind, including one caused by a frame-size change,
        // rebuilds the whole session.
        provider.unbindAll()
        val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
        val analysis = ImageAnalysis.Builder().setTargetResolution(frameSize).build()
        analysis.setAnalyzer(activity.mainExecutor) { image -> onFrame(image) }
        val capture = buildCapture()
        val video = VideoCapture.withOutput(Recorder.Builder().build())
        val selector = if (position == "front") CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
        // The activity must be a LifecycleOwner; the cast throws otherwise.
        val bound = provider.bindToLifecycle(activity as LifecycleOwner, selector, preview, analysis, capture, video)
        camera = bound
        imageCapture = capture
        videoCapture = video
        // Runs after camera and imageCapture are set, since applyFlash acts on them.
        applyFlash()
        // initdone carries the maximum zoom ratio and is sent only after registerInitDoneCallback.
        if (reportInitDone) dispatch("initdone", _uO("maxZoom" to bound.cameraInfo.zoomState.value!!.maxZoomRatio))
    }

    private fun buildCapture(): ImageCapture {
        val builder = ImageCapture.Builder().setJpegQuality(if (jpegQuality > 0) jpegQuality else 95)
        photoResolution?.let { builder.setTargetResolution(it) }
        return builder.build()
    }

    /** Hands each frame to onCameraFrame, then to the analysis callback (which closes it) or the scanner. */
    private fun onFrame(image: ImageProxy) {
        val bitmap = image.toBitmap()
        lastFrame = bitmap
        frameCallback?.let { callback ->
            val pixels = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(pixels)
            // The callback gets the bitmap's pixel bytes copied into a fresh array, in the
            // bitmap's own layout.
            callback(CameraContextOnCameraFrame(bitmap.width, bitmap.height, pixels.array()))
        }
        val analysis = analysisCallback
        val scanner = androidScanner
        // CameraX delivers no further frames until the image is closed. In the first two branches
        // the analysis callback or the scanner owns the image, and only the last branch closes it
        // here.
        when {
            analysis != null -> analysis(image)
            scanCode && scanner != null -> scanner.processScanBarCode(
                AndroidFrameScannerOptions(image, UTSArray(), false, image.getWidth(), image.getHeight(), object : AndroidScannerListener {
                    override fun onSuccess(barcodeInformations: UTSArray<BarcodeInformation>, screenShot: ScreenShot?) {
                        barcodeInformations.forEach { code -> dispatch("scancode", _uO("result" to code.result, "scanType" to code.scanType, "charset" to code.charset, "rawData" to code.rawData)) }
                    }

                    // Scanner failures are ignored; only found codes produce scancode events, one
                    // per code.
                    override fun onFail(message: String) {}
                }),
            )
            else -> image.close()
        }
    }

    open fun resume() {
        start(position)
    }

    open fun requestCameraPermission(callback: () -> Unit) = requestPermission(Manifest.permission.CAMERA, callback)

    private fun requestPermission(permission: String, callback: () -> Unit) {
        val permissions = UTSArray<String>()
        permissions.push(permission)
        // The callback runs only when every permission is granted; a denial is ignored.
        UTSAndroid.requestSystemPermission(activity, permissions, { allRight, _ -> if (allRight) callback() }, { _, _ -> })
    }

    open fun stop() {
        endRecording()
        provider?.unbindAll()
        camera = null
        imageCapture = null
        videoCapture = null
    }

    /** The app went to the background: stop, and report it when asked to. */
    internal fun stopFromOutside() {
        // Example: if the camera is bound, it is stopped, a stop event goes out if registered, and
        // resumeFromOutside later restarts it; if it was already stopped, nothing is restarted.
        wasRunning = camera != null
        stop()
        if (wasRunning && reportStop) dispatch("stop")
    }

    /** The app came back: start again what the background stopped. */
    internal fun resumeFromOutside() {
        // Resets the flag so a second resume without a pause in between does nothing.
        if (wasRunning) resume()
        wasRunning = false
    }

    open fun destory() {
        // Keeps position and flash, so a later start reuses them.
        stop()
        frameCallback = null
        analysisCallback = null
        reportStop = false
        reportInitDone = false
    }

    open fun switchCamera(position: String) {
        start(position)
    }

    /** "auto", "on" or "off" for photos; "torch" keeps the light on. */
    open fun setFlash(flash: String) {
        this.flash = flash
        applyFlash()
    }

    private fun applyFlash() {
        // "torch" turns the photo flash off and relies on the torch instead; unknown values mean
        // auto.
        imageCapture?.flashMode = when (flash) {
            "on" -> ImageCapture.FLASH_MODE_ON
            "off", "torch" -> ImageCapture.FLASH_MODE_OFF
            else -> ImageCapture.FLASH_MODE_AUTO
        }
        // Any value other than "torch" switches the torch off.
        camera?.cameraControl?.enableTorch(flash == "torch")
    }

    /** "small", "medium" or "large" frames for onCameraFrame and analysis. */
    open fun setFrameSize(size: String) {
        frameSize = when (size) {
            "small" -> Size(240, 320)
            "large" -> Size(720, 1280)
            else -> Size(480, 640)
        }
        // Rebinds only when the camera is bound, so changing the size never starts a stopped
        // camera.
        if (camera != null) provider?.let { bind(it) }
    }

    /** "low", "medium" or "high" photos; anything else keeps the sensor's size. */
    open fun setPhotoResolution(resolution: String) {
        photoResolution = when (resolution) {
            "low" -> Size(640, 480)
            "medium" -> Size(1280, 720)
            "high" -> Size(1920, 1080)
            else -> null
        }
        rebindCapture()
    }

    private fun rebindCapture() {
        val provider = this.provider ?: return
        // Without a bound capture there is nothing to swap; the new settings wait for the next
        // bind.
        val old = imageCapture ?: return
        provider.unbind(old)
        val capture = buildCapture()
        val selector = if (position == "front") CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
        // Binds only the new capture; preview, analysis and video stay bound from the earlier
        // bind.
        provider.bindToLifecycle(activity as LifecycleOwner, selector, capture)
        imageCapture = capture
        applyFlash()
    }

    open fun setScanCode(on: Boolean) {
        scanCode = on
    }

    open fun registerStopCallback() {
        reportStop = true
    }

    open fun registerInitDoneCallback() {
        reportInitDone = true
    }

    /**
     * Produces names like cache/camera/photo-<millis>; callers add the extension, and the folder
     * is created when missing.
     */
    private fun outputFile(name: String) = File(activity.cacheDir, "camera/$name-${System.currentTimeMillis()}").also { it.parentFile?.mkdirs() }

    /**
     * fail and complete receive the same error object.
     */
    private fun finish(fail: ((res: CameraContextFail) -> Unit)?, complete: ((res: Any?) -> Unit)?, code: Number) {
        val error = CameraContextFail(code)
        fail?.invoke(error)
        complete?.invoke(error)
    }

    override fun takePhoto(options: CameraContextTakePhotoOptions) {
        val quality = when (options.quality) {
            "original" -> 100
            "high" -> 90
            "low" -> 50
            else -> 75
        }
        // jpegQuality starts at 0, so the first photo always rebinds; for example, a null quality
        // means 75, and a later "high" (90) rebinds again.
        if (quality != jpegQuality) {
            jpegQuality = quality
            rebindCapture()
        }
        // With no bound capture, error 2003003 is reported and no picture is taken.
        val capture = imageCapture ?: return finish(options.fail, options.complete, 2003003)
        // Mirrors only front-camera photos, and only when selfieMirror is true.
        val metadata = ImageCapture.Metadata().also { it.isReversedHorizontal = position == "front" && options.selfieMirror == true }
        val file = outputFile("photo").let { File(it.path + ".jpg") }
        capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build(), activity.mainExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                val result = CameraContextTakePhotoResult(file.absolutePath)
                options.success?.invoke(result)
                options.complete?.invoke(result)
            }

            override fun onError(exception: ImageCaptureException) = finish(options.fail, options.complete, 2003003)
        })
    }

    /** Records with sound when the audio permission is granted; timeout (seconds) ends it by itself. */
    override fun startRecord(options: CameraContextStartRecordOptions) {
        val video = videoCapture
        // Fails with 2003008 while nothing is bound or a recording is already running.
        if (video == null || recording != null) return finish(options.fail, options.complete, 2003008)
        val file = outputFile("video").let { File(it.path + ".mp4") }
        val pending = video.output.prepareRecording(activity, FileOutputOptions.Builder(file).build())
        // Audio is only added when the permission is already granted; it is never requested here.
        if (granted(Manifest.permission.RECORD_AUDIO)) pending.withAudioEnabled()
        recordingFile = file
        // Only the Finalize event is handled; it delivers the file to onFinalize.
        recording = pending.start(activity.mainExecutor) { event ->
            if (event is VideoRecordEvent.Finalize) onFinalize(file, event)
        }
        options.timeout?.let { seconds ->
            val timeout = Runnable {
                // A timeout answers timeoutCallback rather than any stopRecord caller, replacing a
                // pending callback.
                onRecordFinalized = { result -> options.timeoutCallback?.invoke(result) }
                endRecording()
            }
            recordTimeout = timeout
            // timeout is in seconds, so 2.5 waits 2500 ms.
            handler.postDelayed(timeout, (seconds.toDouble() * 1000).toLong())
        }
        // success and complete fire with null as soon as recording is requested.
        options.success?.invoke(null)
        options.complete?.invoke(null)
    }

    override fun stopRecord(options: CameraContextStopRecordOptions) {
        if (recording == null) return finish(options.fail, options.complete, 2003008)
        // Set before endRecording because the result only comes with the Finalize event, after
        // stop.
        onRecordFinalized = { result ->
            options.success?.invoke(result)
            options.complete?.invoke(result)
        }
        endRecording()
    }

    private fun endRecording() {
        // Cancels a pending timeout so it cannot end a later recording.
        recordTimeout?.let { handler.removeCallbacks(it) }
        recordTimeout = null
        val active = recording
        recording = null
        active?.stop()
    }

    /** The video and a thumbnail of its last frame. */
    private fun onFinalize(file: File, event: VideoRecordEvent.Finalize) {
        // For /x/video-1.mp4 the thumbnail is /x/video-1-thumb.jpg, written as JPEG at quality 80.
        val thumbnail = File(file.path.removeSuffix(".mp4") + "-thumb.jpg")
        // Written only when a frame has been analysed.
        lastFrame?.let { frame -> FileOutputStream(thumbnail).use { frame.compress(Bitmap.CompressFormat.JPEG, 80, it) } }
        val callback = onRecordFinalized
        // Cleared before calling, so each result reaches one callback, once.
        onRecordFinalized = null
        callback?.invoke(CameraContextStopRecordResult(file.absolutePath, thumbnail.absolutePath))
    }

    override fun setZoom(zoom: Number): Boolean {
        val camera = this.camera ?: return false
        // The zoom change runs asynchronously; true only means a camera was bound.
        camera.cameraControl.setZoomRatio(zoom.toFloat())
        return true
    }

    /**
     * Reads 1 when no camera is bound or no zoom state is known yet.
     */
    override fun getCurrentZoom(): Number = camera?.cameraInfo?.zoomState?.value?.zoomRatio ?: 1

    override fun setFrameCallback(callback: ((frame: CameraContextOnCameraFrame) -> Unit)?) {
        frameCallback = callback
    }

    override fun setAnalysisCallback(callback: ((imageProxy: ImageProxy) -> Unit)?) {
        analysisCallback = callback
    }

    override fun requestRecordAudioPermission(callback: () -> Unit) = requestPermission(Manifest.permission.RECORD_AUDIO, callback)
}

/**
 * Stops the camera when the app goes to the background and starts it again when it comes back; JS hands
 * it to the host's lifecycle.
 */
open class UTSAcvitiyLifeCycleCallback(val cameraInstance: CameraInstance) : UniActivityLifecycleCallback {
    override fun onResume(params: UniActivityParams) = cameraInstance.resumeFromOutside()

    override fun onPause(params: UniActivityParams) = cameraInstance.stopFromOutside()
}
