/*
 * Forwards the JS-facing activity lifecycle calls for start, resume, pause, stop and destroy,
 * unchanged and with the same params, to the inherited UTSAcvitiyLifeCycleCallback handlers bound
 * to the given TencentMapImpl.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uniappxv.runtime.UniActivityParams

class UTSAcvitiyLifeCycleCallbackByJs(map: TencentMapImpl): UTSAcvitiyLifeCycleCallback(map){

	//start
	fun onStartByJs(params: UniActivityParams) {
		onStart(params)

	}

	//resume
	fun onResumeByJs(params: UniActivityParams) {
		onResume(params)
	}

	//pause
	fun onPauseByJs(params: UniActivityParams) {
		onPause(params)
	}

	// stop
	fun onStopByJs(params: UniActivityParams) {
		onStop(params)
	}

	//destroy
	fun onDestroyByJs(params: UniActivityParams) {
		onDestroy(params)

	}
}
