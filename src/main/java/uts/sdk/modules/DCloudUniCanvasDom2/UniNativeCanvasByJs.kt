/*
 * JS-facing subclass that forwards to the inherited destroy and updateBackground.
 */
package uts.sdk.modules.DCloudUniCanvasDom2

import io.dcloud.uniappxv.runtime.UniNativeViewElement

open class UniNativeCanvasByJs constructor (
    el: UniNativeViewElement
) :UniNativeCanvas(el)
{
    open fun destroyByJs() {
        destroy();
    }

    open fun updateBackgroundByJs(color: String ) {
        updateBackground(color);
    }
}
