/*
 * Wraps a native view element that must be a UniCanvasElement, binding its view on construction
 * and destroying it on request.
 */
package uts.sdk.modules.DCloudUniCanvasDom2

import io.dcloud.uniappxv.runtime.UniNativeViewElement

open class UniNativeCanvas constructor (
    el: UniNativeViewElement
) {
    private var element: UniNativeViewElement = el
    init {
        // The cast throws if the element is not a canvas.
        val canvas = this.element as UniCanvasElement
        canvas.bindView()
    }
    open fun destroy() {
        val canvas = this.element as UniCanvasElement
        canvas.uni_destroy()
    }
    open fun updateBackground(color: String) {
        // Any error, including a failed cast, is swallowed, and nothing happens when there is no
        // render view.
        try {
            val canvas = this.element as UniCanvasElement
            canvas.renderView?.updateBackground(color);
        } catch (e: Throwable) {
        }
    }
}
