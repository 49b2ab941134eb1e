/*
 * Adapts a CameraContextCameraFrameListener to calls that arrive with JS option objects. Both
 * methods build the native options type from three lambdas, which forward to the JS object's
 * optional success, fail and complete callbacks.
 */
package uts.sdk.modules.DCloudUniCamera

open class CameraContextCameraFrameListenerByJsProxy {
    open lateinit var __instance: CameraContextCameraFrameListener
    constructor(ins: CameraContextCameraFrameListener) {
        this.__instance = ins
    }
    open fun startByJs(options: CameraContextCameraFrameListenerStartOptionsJSONObject): Unit {
         // Each lambda reads the JS callback only when it runs. If a callback was never set, the
         // safe call skips it.
         this.__instance.start(CameraContextCameraFrameListenerStartOptions(
            { result -> 
                options.success?.invoke(result)
            },
            { result -> 
                options.fail?.invoke(result)
            },
            { result -> 
                options.complete?.invoke(result)
            }
        ))
    }

    open fun stopByJs(options: CameraContextCameraFrameListenerStopOptionsJSONObject): Unit {
         this.__instance.stop(CameraContextCameraFrameListenerStopOptions(
            { result -> 
                options.success?.invoke(result)
            },
            { result -> 
                options.fail?.invoke(result)
            },
            { result -> 
                options.complete?.invoke(result)
            }
        ))
    }

}
