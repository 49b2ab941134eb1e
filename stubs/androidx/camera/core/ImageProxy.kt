// Stand-in for CameraX (androidx.camera.core, not served): one camera frame, as CameraX's docs give it.
package androidx.camera.core

import android.graphics.Bitmap

interface ImageProxy : AutoCloseable {
    override fun close()

    fun getWidth(): Int

    fun getHeight(): Int

    fun toBitmap(): Bitmap
}
