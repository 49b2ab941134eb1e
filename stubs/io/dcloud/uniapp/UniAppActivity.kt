// Stand-in for the app runtime (io.dcloud.uniapp): the app's activity, which starts the host and hands
// permission results back to it.
package io.dcloud.uniapp

import android.app.Activity
import android.os.Bundle
import io.dcloud.uts.UTSAndroid

open class UniAppActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UniAppHost.start(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        UTSAndroid.onRequestPermissionsResult(requestCode, grantResults)
    }
}
