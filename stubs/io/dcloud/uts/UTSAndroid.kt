// Stand-in for the app runtime (io.dcloud.uts): the Android side of the runtime that modules call.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import io.dcloud.uniappxv.runtime.UniActivityLifecycleCallback
import java.io.File

object UTSAndroid {
    /** The host activity, set by the host's start. */
    var hostActivity: Activity? = null
    var applicationContext: Context? = null

    /** The callbacks that modules handed in to hear the activity's lifecycle. */
    val activityLifecycleCallbacks = ArrayList<UniActivityLifecycleCallback>()

    fun onActivityLifecycle(callback: UniActivityLifecycleCallback) {
        activityLifecycleCallbacks.add(callback)
    }

    private val pendingRequests = HashMap<Int, (IntArray) -> Unit>()
    private var nextRequestCode = 1000

    fun getAppContext(): Context? = applicationContext

    fun getUniActivity(): Activity? = hostActivity

    fun getDispatcher(name: String): UTSDispatcher = UTSDispatcher(Looper.getMainLooper())

    fun checkSystemPermissionGranted(activity: Activity, permissions: UTSArray<String>): Boolean =
        permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    fun requestSystemPermission(
        activity: Activity,
        permissions: UTSArray<String>,
        success: (allRight: Boolean, grantedList: UTSArray<String>) -> Unit,
        fail: (doNotAskAgain: Boolean, grantedList: UTSArray<String>) -> Unit,
    ) {
        if (checkSystemPermissionGranted(activity, permissions)) {
            success(true, permissions)
            return
        }
        val code = nextRequestCode++
        pendingRequests[code] = { results ->
            val granted = UTSArray<String>()
            val denied = UTSArray<String>()
            permissions.forEachIndexed { index, permission ->
                if (results.getOrNull(index) == PackageManager.PERMISSION_GRANTED) granted.add(permission) else denied.add(permission)
            }
            if (denied.isEmpty()) {
                success(true, granted)
            } else {
                fail(denied.none { activity.shouldShowRequestPermissionRationale(it) }, denied)
            }
        }
        activity.requestPermissions(permissions.toTypedArray(), code)
    }

    /** Called by the host activity with the system's answer to a permission request. */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        pendingRequests.remove(requestCode)?.invoke(grantResults)
    }

    /** App paths ("/static/a.png") live in the app's files folder; existing files and file:// paths stay as they are. */
    fun convert2AbsFullPath(path: String): String {
        val plain = path.removePrefix("file://")
        if (File(plain).exists()) return plain
        val context = getAppContext() ?: return plain
        return File(context.filesDir, plain.trimStart('/')).absolutePath
    }
}

class UTSDispatcher(looper: Looper) {
    private val handler = Handler(looper)

    fun async(action: (param: Any?) -> Unit, param: Any?) {
        handler.post { action(param) }
    }
}
