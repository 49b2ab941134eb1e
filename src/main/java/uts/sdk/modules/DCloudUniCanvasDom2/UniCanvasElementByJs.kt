/*
 * Exposes the inherited canvas element's view-ready wait, binding, render view and destruction to
 * JavaScript by direct delegation.
 */
package uts.sdk.modules.DCloudUniCanvasDom2

import io.dcloud.canvas.UniCanvasView
import io.dcloud.uts.UTSCallback

open class UniCanvasElementByJs : UniCanvasElement() {
    // 等待 ViewReady 信号量
    open fun onViewReadyByJs(callback: UTSCallback) {
        // The callback is cached on fnJS, which must hold a function that takes no arguments.
        onViewReady((if (callback.fnJS != null) {
            callback.fnJS
        } else {
            callback.fnJS = fun() {
                callback.invoke()
            }
            callback.fnJS
        }) as () -> Unit);
    }

    // 发送 ViewReady 信号
    open fun notifyViewReadyByJs() {
        notifyViewReady();
    }

    // renderView 绑定
    open fun bindViewByJs() {
        bindView();
    }

    // renderView 获取
    open fun getRenderViewByJs(): UniCanvasView? {
        return renderView;
    }

    // 执行销毁
    open fun uni_destroyByJs() {
        uni_destroy();
    }
}
