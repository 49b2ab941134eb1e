// Stand-in for CameraX and the camera device (not served): one open camera, its zoom, torch and frames.
package androidx.camera.core

import android.graphics.Bitmap
import android.util.Size
import androidx.camera.lifecycle.DoneFuture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import androidx.lifecycle.LiveData

class StandInCamera(val lensFacing: Int) : Camera, CameraControl, CameraInfo {
    private val useCases = ArrayList<UseCase>()
    private val zoom = object : ZoomState {
        override var zoomRatio = 1f
        override val minZoomRatio = 1f
        override val maxZoomRatio = 8f
    }
    override val zoomState = LiveData<ZoomState>(zoom)
    override val torchState = LiveData(0)
    override val cameraControl: CameraControl get() = this
    override val cameraInfo: CameraInfo get() = this

    private val tick = object : Runnable {
        override fun run() {
            useCases.toList().forEach { useCase ->
                when (useCase) {
                    is ImageAnalysis -> useCase.deliver(this@StandInCamera)
                    is VideoCapture<*> -> (useCase.output as? Recorder)?.record(this@StandInCamera)
                }
            }
            ProcessCameraProvider.handler.postDelayed(this, ProcessCameraProvider.FRAME_INTERVAL_MS)
        }
    }

    internal fun bind(cases: List<UseCase>) {
        if (useCases.isEmpty()) ProcessCameraProvider.handler.postDelayed(tick, ProcessCameraProvider.FRAME_INTERVAL_MS)
        cases.forEach { useCase ->
            useCase.camera = this
            useCases.add(useCase)
        }
    }

    internal fun unbind(cases: List<UseCase>) {
        cases.forEach { it.camera = null }
        useCases.removeAll(cases)
    }

    internal fun close() {
        ProcessCameraProvider.handler.removeCallbacks(tick)
        unbind(useCases.toList())
    }

    /** The scene as this camera sees it, at the given size. */
    fun frame(size: Size?): Bitmap {
        val target = size ?: ProcessCameraProvider.sensorSize
        val scene = ProcessCameraProvider.scene ?: return Bitmap.createBitmap(target.width, target.height, Bitmap.Config.ARGB_8888)
        return Bitmap.createScaledBitmap(scene, target.width, target.height, true).copy(Bitmap.Config.ARGB_8888, false)
    }

    /** Within the camera's range. */
    override fun setZoomRatio(ratio: Float): com.google.common.util.concurrent.ListenableFuture<Void?> {
        // Out-of-range ratios are clamped in this stub, unlike CameraX, whose returned future
        // fails with IllegalArgumentException.
        zoom.zoomRatio = ratio.coerceIn(zoom.minZoomRatio, zoom.maxZoomRatio)
        return DoneFuture(null)
    }

    override fun enableTorch(torch: Boolean): com.google.common.util.concurrent.ListenableFuture<Void?> {
        torchState.current = if (torch) 1 else 0
        return DoneFuture(null)
    }
}
