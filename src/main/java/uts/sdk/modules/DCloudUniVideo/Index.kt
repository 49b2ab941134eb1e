/*
 * Finds a video element by id and wraps it in a VideoContext, either for Kotlin callers or,
 * through a proxy registered with UTSBridge, for JavaScript. With a component, the search runs
 * under that component's parent element; without one, it checks the top page and then that page's
 * top dialog page.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus

fun createVideoContextByJs(videoId:String, component:ComponentPublicInstance?):Int {
	var videoContext = createVideoContext(videoId, component)
	return if(videoContext != null){
		// The bridge returns an Int handle for the new proxy; when no element is found the caller
		// gets 0 instead.
		UTSBridge.registerJavaScriptClassInstance(VideoContextByJsProxy(videoContext))
	} else {
		0;
	};
}

val createVideoContext = fun(videoId:String, component:ComponentPublicInstance?):VideoContext? {
	var element: UniElement? = null
	if (component == null) {
		// 未传组件实例时，先在当前页面中查找，找不到再查找最上层的对话框页面
		val pages = getCurrentPages()
		if (pages.length > 0) {
			val page = pages[pages.length - 1]
			element = page.querySelector("#" + videoId)
			if (element == null) {
				val dialogPages = page.getDialogPages()
				if (dialogPages.length > 0) {
					element = dialogPages[dialogPages.length - 1].querySelector("#" + videoId)
				}
			}
		}
	} else {
		// Searching from the parent of the component's root also finds elements with this id that
		// sit beside the component.
		element = component.`$el`?.getParentElement()?.querySelector("#" + videoId)
	}
	if (element == null) {
		return null
	}
	// The cast is unchecked: an element with this id that is not a UniVideoElement throws
	// ClassCastException.
	return VideoContextImpl(element as UniVideoElement)
}
