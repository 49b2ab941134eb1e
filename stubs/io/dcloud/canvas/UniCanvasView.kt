// Stand-in for the app runtime's canvas renderer (io.dcloud.canvas): a plain view with a canvas id and a
// background colour, and the 2D context that carries the four ids.
package io.dcloud.canvas

import android.content.Context
import android.graphics.Color
import android.view.View

open class UniCanvasView(context: Context) : View(context) {
    private val canvasId = "canvas-${nextCanvasId++}"

    fun getCanvasId(): String = canvasId

    fun updateBackground(color: String) {
        setBackgroundColor(Color.parseColor(color))
    }

    private companion object {
        var nextCanvasId = 1
    }
}

open class UniCanvasContext(val appId: String, val pageId: String, val elementId: Number, val canvasId: String)
