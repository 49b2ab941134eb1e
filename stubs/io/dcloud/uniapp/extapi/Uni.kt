// Stand-in for the app runtime (io.dcloud.uniapp.extapi): the global uni APIs that modules call.
package io.dcloud.uniapp.extapi

import io.dcloud.uniapp.UniAppHost
import io.dcloud.uniapp.UniError
import io.dcloud.uniappxv.runtime.UniDialogPage
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import uts.sdk.modules.DCloudUniDialogPage.OpenDialogPageOptions

private val eventListeners = HashMap<String, MutableList<(data: UTSJSONObject?) -> Unit>>()

fun getCurrentPages(): UTSArray<UniPage> = UniAppHost.pages

fun `$on`(eventName: String, callback: (data: UTSJSONObject?) -> Unit) {
    eventListeners.getOrPut(eventName) { mutableListOf() }.add(callback)
}

/** A null callback removes every listener of the event. */
fun `$off`(eventName: String, callback: ((data: UTSJSONObject?) -> Unit)?) {
    if (callback == null) eventListeners.remove(eventName) else eventListeners[eventName]?.remove(callback)
}

fun `$emit`(eventName: String, data: Any?) {
    eventListeners[eventName]?.toList()?.forEach { it(data as? UTSJSONObject) }
}

/** Opens a dialog page over the current page; "uni:" pages are the runtime's own (system) dialog pages. */
fun openDialogPage(options: OpenDialogPageOptions) {
    val pages = getCurrentPages()
    if (pages.isEmpty()) {
        options.fail?.invoke(UniError("uni-openDialogPage", 4, "no page to open the dialog page on"))
        return
    }
    val page = pages.last()
    val dialog = UniDialogPage(page.activity, page.pageId + "-dialog", options.url)
    if (options.url.startsWith("uni:")) page.`$getSystemDialogPages`()!!.add(dialog) else page.getDialogPages().add(dialog)
}

open class ComponentPublicInstance(open var `$page`: UniPage? = null, open var `$el`: UniElement? = null)
