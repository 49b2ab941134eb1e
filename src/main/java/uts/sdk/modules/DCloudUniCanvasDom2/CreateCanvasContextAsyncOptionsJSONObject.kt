/*
 * Holds the JS-side arguments for createCanvasContextAsyncByJs; id is lateinit, so reading it
 * before it is set throws, and the callbacks are optional.
 */
package uts.sdk.modules.DCloudUniCanvasDom2

import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CreateCanvasContextAsyncOptionsJSONObject : UTSJSONObject() {
    open lateinit var id: String;
    open var component: ComponentPublicInstance? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
