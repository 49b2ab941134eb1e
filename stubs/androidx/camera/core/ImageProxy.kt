// Stand-in for CameraX (androidx.camera.core, not served) and the camera device behind it, with the
// members that CameraInstance calls as CameraX's docs give them. Frames are the scene that a caller hands
// ProcessCameraProvider (a blank frame when none), scaled to each use case's target resolution.
package androidx.camera.core

import android.graphics.Bitmap
import android.util.Size
import androidx.lifecycle.LiveData
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor

interface ImageProxy : AutoCloseable {
    override fun close()
    fun getWidth(): Int
    fun getHeight(): Int
    fun toBitmap(): Bitmap
}

/** One frame of the stand-in camera device. */
class FrameImageProxy(private val bitmap: Bitmap) : ImageProxy {
    var isClosed = false
        private set

    override fun close() {
        isClosed = true
    }

    override fun getWidth(): Int = bitmap.width
    override fun getHeight(): Int = bitmap.height
    override fun toBitmap(): Bitmap = bitmap
}

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
    }
}

abstract class UseCase(internal val targetResolution: Size?) {
    internal var camera: StandInCamera? = null
}

/** Nothing is drawn: the preview takes its surface provider and shows nothing. */
class Preview private constructor() : UseCase(null) {
    interface SurfaceProvider

    class Builder {
        fun build() = Preview()
    }

    fun setSurfaceProvider(provider: SurfaceProvider?) {}
}

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)

/**
 * flashMode is only stored here and takePicture never reads it, whereas CameraX fires the flash
 * for FLASH_MODE_ON, and for FLASH_MODE_AUTO in low light.
 */
class ImageCapture private constructor(private val jpegQuality: Int, targetResolution: Size?, var flashMode: Int) : UseCase(targetResolution) {
    class Builder {
        private var quality = 95
        private var resolution: Size? = null
        fun setJpegQuality(quality: Int) = apply { this.quality = quality }
        fun setTargetResolution(resolution: Size) = apply { this.resolution = resolution }
        fun build() = ImageCapture(quality, resolution, FLASH_MODE_OFF)
    }

    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions private constructor(val file: File, val metadata: Metadata) {
        class Builder(private val file: File) {
            private var metadata = Metadata()
            fun setMetadata(metadata: Metadata) = apply { this.metadata = metadata }
            fun build() = OutputFileOptions(file, metadata)
        }
    }

    class OutputFileResults(val savedUri: android.net.Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /** Saves the current frame as a JPEG of this use case's quality, mirrored when the metadata asks. */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val camera = this.camera
        if (camera == null) {
            executor.execute { callback.onError(ImageCaptureException(ERROR_CAMERA_CLOSED, "Not bound to a valid Camera", null)) }
            return
        }
        var frame = camera.frame(targetResolution)
        if (options.metadata.isReversedHorizontal) {
            val pixels = IntArray(frame.width * frame.height)
            frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
            for (row in 0 until frame.height) pixels.reverse(row * frame.width, (row + 1) * frame.width)
            frame = Bitmap.createBitmap(pixels, frame.width, frame.height, Bitmap.Config.ARGB_8888)
        }
        options.file.parentFile?.mkdirs()
        // Here the JPEG is written on the caller's thread before takePicture returns, and only the
        // callback goes to the executor. CameraX captures and saves in the background, so with
        // CameraX the file may not exist yet when takePicture returns.
        FileOutputStream(options.file).use { frame.compress(Bitmap.CompressFormat.JPEG, jpegQuality, it) }
        executor.execute { callback.onImageSaved(OutputFileResults(android.net.Uri.fromFile(options.file))) }
    }

    companion object {
        const val FLASH_MODE_AUTO = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
        const val ERROR_CAMERA_CLOSED = 3
    }
}

class ImageAnalysis private constructor(targetResolution: Size?) : UseCase(targetResolution) {
    private var analyzer: Analyzer? = null
    private var executor: Executor? = null
    private var pending: FrameImageProxy? = null

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    class Builder {
        private var resolution: Size? = null
        fun setTargetResolution(resolution: Size) = apply { this.resolution = resolution }
        fun build() = ImageAnalysis(resolution)
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    /** Hands the analyzer the next frame once it has closed the last one. */
    internal fun deliver(camera: StandInCamera) {
        val analyzer = this.analyzer ?: return
        if (pending?.isClosed == false) return
        val image = FrameImageProxy(camera.frame(targetResolution))
        pending = image
        executor!!.execute { analyzer.analyze(image) }
    }
}

interface ZoomState {
    val zoomRatio: Float
    val minZoomRatio: Float
    val maxZoomRatio: Float
}

interface CameraControl {
    fun setZoomRatio(ratio: Float): ListenableFuture<Void?>
    fun enableTorch(torch: Boolean): ListenableFuture<Void?>
}

interface CameraInfo {
    val zoomState: LiveData<ZoomState>
    val torchState: LiveData<Int>
}

interface Camera {
    val cameraControl: CameraControl
    val cameraInfo: CameraInfo
}
