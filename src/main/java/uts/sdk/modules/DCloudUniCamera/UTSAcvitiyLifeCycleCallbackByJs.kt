/*
 * Lets JS drive a CameraInstance's lifecycle callback: onResumeByJs and onPauseByJs pass the
 * activity params unchanged to onResume and onPause.
 */
package uts.sdk.modules.DCloudUniCamera

import io.dcloud.uniappxv.runtime.UniActivityParams

open class UTSAcvitiyLifeCycleCallbackByJs : UTSAcvitiyLifeCycleCallback {
    constructor(cameraInstance: CameraInstance) : super(cameraInstance)
    open fun onResumeByJs(params: UniActivityParams): Unit {
        this.onResume(params)
    }

    open fun onPauseByJs(params: UniActivityParams): Unit {
        this.onPause(params)
    }

}
