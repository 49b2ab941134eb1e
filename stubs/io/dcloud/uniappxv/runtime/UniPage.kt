// Stand-in for the app runtime (io.dcloud.uniappxv.runtime): a page, its element tree and its dialog pages.
package io.dcloud.uniappxv.runtime

import android.app.Activity
import android.widget.ImageView
import io.dcloud.uniapp.UniAppHost
import io.dcloud.uts.UTSArray

open class UniPage(val activity: Activity?, open val pageId: String) {
    open val appId: String = UniAppHost.APP_ID
    val body = UniElement().also { it.tagName = "BODY"; it.uniPage = this }
    private val dialogPages = UTSArray<UniPage>()
    private val systemDialogPages = UTSArray<UniPage>()
    private val renderListeners = LinkedHashMap<Int, (e: Any?) -> Unit>()
    private var nextListenerId = 1

    /** Creates the element that the registered tag names (a plain element otherwise; "image" holds an ImageView). */
    open fun createElement(tagName: String, id: String = ""): UniElement {
        val element = UniAppHost.registers[tagName.uppercase()]?.createElement() ?: when (tagName) {
            "native-view" -> UniNativeViewElement()
            "image" -> ImageElement(activity)
            else -> UniElement()
        }
        element.tagName = tagName.uppercase()
        element.id = id
        element.uniPage = this
        return element
    }

    open fun querySelector(selector: String): UniElement? = body.querySelector(selector)

    open fun getDialogPages(): UTSArray<UniPage> = dialogPages

    open fun `$getSystemDialogPages`(): UTSArray<UniPage>? = systemDialogPages

    open fun onRenderChange(callback: (e: Any?) -> Unit): Number {
        val id = nextListenerId++
        renderListeners[id] = callback
        return id
    }

    open fun offRenderChange(id: Number?) {
        if (id != null) renderListeners.remove(id.toInt())
    }

    /** Called by the runtime after the page has rendered a change. */
    open fun notifyRenderChange() {
        renderListeners.values.toList().forEach { it(null) }
    }

    private class ImageElement(activity: Activity?) : UniElement() {
        init {
            if (activity != null) boundView = ImageView(activity)
        }
    }
}

open class UniDialogPage(activity: Activity?, pageId: String, val route: String) : UniPage(activity, pageId) {
    open fun getElementById(id: String): UniElement? = querySelector("#$id")
}

/** The register of one element tag: the class that a page creates for it. */
open class UniElementRegister(val tagName: String, private val elementClass: Class<out UniElement>) {
    open fun createElement(): UniElement = elementClass.getDeclaredConstructor().newInstance()
}
