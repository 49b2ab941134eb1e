// Stand-in for the app runtime (io.dcloud.uniappxv.runtime): a node of a page's element tree.
package io.dcloud.uniappxv.runtime

import android.view.View
import io.dcloud.uts.UTSArray

open class UniElement {
    open var id: String = ""
    open var tagName: String = ""
    lateinit var uniPage: UniPage
    val elementId: Number = nextElementId++
    val children = UTSArray<UniElement>()
    private val listeners = HashMap<String, MutableList<(detail: Any?) -> Unit>>()
    protected var boundView: View? = null

    @get:JvmName("parentElementValue")
    var parentElement: UniElement? = null
        private set

    fun getParentElement(): UniElement? = parentElement

    fun appendChild(child: UniElement): UniElement {
        child.parentElement = this
        children.add(child)
        return child
    }

    /** Supports "#id", searching the subtree below this element depth-first. */
    open fun querySelector(selector: String): UniElement? {
        // A selector without a leading "#" is still matched against ids, so "view" or ".row" finds
        // only an element with that exact id, where a DOM querySelector matches by tag or class.
        val id = selector.removePrefix("#")
        for (child in children) {
            if (child.id == id) return child
            child.querySelector(selector)?.let { return it }
        }
        return null
    }

    open fun getAndroidView(): View? = boundView

    /** How the JS side listens to an element's events. */
    fun addEventListener(type: String, listener: (detail: Any?) -> Unit) {
        listeners.getOrPut(type) { mutableListOf() }.add(listener)
    }

    fun dispatchEvent(type: String, detail: Any? = null) {
        listeners[type]?.toList()?.forEach { it(detail) }
    }

    private companion object {
        var nextElementId = 1
    }
}

open class UniNativeViewElement : UniElement() {
    open fun getAndroidActivity(): android.app.Activity? = uniPage.activity

    open fun bindAndroidView(view: View) {
        boundView = view
    }
}

/** What the host hands to activity lifecycle callbacks. */
open class UniActivityParams

/** What a module hands to the host to hear the activity's lifecycle (UTSAndroid.onActivityLifecycle). */
interface UniActivityLifecycleCallback {
    fun onStart(params: UniActivityParams) {}
    fun onResume(params: UniActivityParams) {}
    fun onPause(params: UniActivityParams) {}
    fun onStop(params: UniActivityParams) {}
    fun onDestroy(params: UniActivityParams) {}
}
