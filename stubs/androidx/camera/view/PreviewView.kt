// Stand-in for CameraX's PreviewView (not served): the view the camera preview goes to, a plain view.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest

class PreviewView(context: Context) : FrameLayout(context) {
    var surfaceRequest: SurfaceRequest? = null
        private set

    val surfaceProvider = Preview.SurfaceProvider { request -> surfaceRequest = request }
}
