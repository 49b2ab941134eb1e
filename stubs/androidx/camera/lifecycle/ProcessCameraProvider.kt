// Stand-in for CameraX (androidx.camera.lifecycle, not served) and the camera device behind it: while use
// cases are bound, the device produces a frame every FRAME_INTERVAL_MS on the main looper.
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.StandInCamera
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor() {
    private var camera: StandInCamera? = null

    /**
     * The lifecycle owner is ignored here: frames start at once and never stop with the owner.
     * CameraX runs the camera only while the lifecycle is started and unbinds when it is
     * destroyed.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): androidx.camera.core.Camera {
        val current = camera?.takeIf { it.lensFacing == cameraSelector.lensFacing }
            ?: StandInCamera(cameraSelector.lensFacing).also { unbindAll(); camera = it }
        current.bind(useCases.toList())
        return current
    }

    fun unbind(vararg useCases: UseCase) {
        camera?.unbind(useCases.toList())
    }

    fun unbindAll() {
        camera?.close()
        camera = null
    }

    companion object {
        const val FRAME_INTERVAL_MS = 100L
        private val instance = ProcessCameraProvider()

        /** What the camera device sees; null gives blank (black) frames. */
        var scene: Bitmap? = null

        /** The size of a frame when a use case asks for none. */
        var sensorSize = Size(640, 480)

        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = DoneFuture(instance)

        internal val handler by lazy { Handler(Looper.getMainLooper()) }
    }
}

/** A future that is done from the start. */
class DoneFuture<T>(private val value: T) : ListenableFuture<T> {
    override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
    override fun cancel(mayInterruptIfRunning: Boolean) = false
    override fun isCancelled() = false
    override fun isDone() = true
    override fun get(): T = value
    override fun get(timeout: Long, unit: TimeUnit): T = value
}
