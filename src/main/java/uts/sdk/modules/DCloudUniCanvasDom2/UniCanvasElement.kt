/*
 * Holds the runtime canvas view that the element creates and makes callers wait until that view
 * exists. bindView builds the view from the element's activity, attaches it and then runs the
 * callbacks that onViewReady queued. uni_destroy drops the view and resets readiness, so later
 * callers queue again until the next bindView.
 */
package uts.sdk.modules.DCloudUniCanvasDom2

import io.dcloud.canvas.UniCanvasContext
import io.dcloud.canvas.UniCanvasView
import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniappxv.runtime.UniElementRegister
import io.dcloud.uniappxv.runtime.UniNativeViewElement

/**
 * Request options for a canvas context: success receives the context, fail receives a UniError,
 * and complete takes no argument.
 */
open class CreateCanvasContextAsyncOptions(
    open var id: String,
    open var component: ComponentPublicInstance? = null,
    open var success: ((context: UniCanvasContext) -> Unit)? = null,
    open var fail: ((error: UniError) -> Unit)? = null,
    open var complete: (() -> Unit)? = null,
)

/**
 * The canvas element: its render view is the runtime's canvas view, bound by its native canvas. Callers
 * wait for it with onViewReady.
 */
open class UniCanvasElement : UniNativeViewElement() {
    open var renderView: UniCanvasView? = null
    private var viewReady = false
    private val readyCallbacks = ArrayList<() -> Unit>()

    /** Runs the callback now when the view is ready, else once notifyViewReady comes. */
    open fun onViewReady(callback: () -> Unit) {
        if (viewReady) callback() else readyCallbacks.add(callback)
    }

    open fun notifyViewReady() {
        viewReady = true
        // The list is copied and cleared before the loop, so a callback that calls onViewReady
        // runs at once instead of changing the list while it is being walked.
        val callbacks = readyCallbacks.toList()
        readyCallbacks.clear()
        callbacks.forEach { it() }
    }

    /** Creates the canvas view for this element and makes it ready. */
    open fun bindView() {
        // Without an activity no view is made, renderView stays null and any queued callbacks keep
        // waiting.
        val activity = getAndroidActivity() ?: return
        val view = UniCanvasView(activity)
        renderView = view
        bindAndroidView(view)
        notifyViewReady()
    }

    open fun uni_destroy() {
        renderView = null
        viewReady = false
        readyCallbacks.clear()
    }
}

class UniCanvasElementRegister : UniElementRegister("canvas", UniCanvasElementByJs::class.java)
