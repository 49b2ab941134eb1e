// Stand-in for CameraX's PreviewView (not served): the view the camera preview goes to, a plain view.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
    /**
     * Shows no frames, unlike CameraX.
     */
    val surfaceProvider = object : Preview.SurfaceProvider {}
}
