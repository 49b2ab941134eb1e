// Stand-in for the app runtime (io.dcloud.uniapp): the app's activity. It starts the host, hands
// permission results back to it and its lifecycle to the callbacks that modules handed in.
package io.dcloud.uniapp

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.dcloud.uniappxv.runtime.UniActivityLifecycleCallback
import io.dcloud.uniappxv.runtime.UniActivityParams
import io.dcloud.uts.UTSAndroid

open class UniAppActivity : Activity(), LifecycleOwner {
    private var state = Lifecycle.State.INITIALIZED
    private val activityLifecycle = object : Lifecycle() {
        // Observers are dropped here and never hear an event, while an androidx LifecycleRegistry
        // keeps each one and brings it up to the current state.
        override fun addObserver(observer: LifecycleObserver) {}
        override fun removeObserver(observer: LifecycleObserver) {}
        override val currentState: State get() = state
    }

    override val lifecycle: Lifecycle get() = activityLifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = Lifecycle.State.CREATED
        UniAppHost.start(this)
    }

    override fun onStart() {
        super.onStart()
        state = Lifecycle.State.STARTED
        dispatch { it.onStart(UniActivityParams()) }
    }

    override fun onResume() {
        super.onResume()
        state = Lifecycle.State.RESUMED
        dispatch { it.onResume(UniActivityParams()) }
    }

    override fun onPause() {
        super.onPause()
        state = Lifecycle.State.STARTED
        dispatch { it.onPause(UniActivityParams()) }
    }

    override fun onStop() {
        super.onStop()
        state = Lifecycle.State.CREATED
        dispatch { it.onStop(UniActivityParams()) }
    }

    override fun onDestroy() {
        super.onDestroy()
        state = Lifecycle.State.DESTROYED
        dispatch { it.onDestroy(UniActivityParams()) }
    }

    private fun dispatch(event: (UniActivityLifecycleCallback) -> Unit) {
        UTSAndroid.activityLifecycleCallbacks.toList().forEach(event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        UTSAndroid.onRequestPermissionsResult(requestCode, grantResults)
    }
}
