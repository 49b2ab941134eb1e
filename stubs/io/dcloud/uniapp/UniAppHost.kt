// Stand-in for the app runtime (io.dcloud.uniapp): the host's start, which loads this app's modules as
// BuildConfig names them, and the page stack.
package io.dcloud.uniapp

import android.app.Activity
import android.app.Application
import android.util.Log
import calvevo.AeroPath.BuildConfig
import io.dcloud.uniappxv.runtime.UniElementRegister
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import org.json.JSONArray

object UniAppHost {
    const val APP_ID = "__UNI__AEROPATH"

    /** Element registers by upper-case tag name. */
    val registers = HashMap<String, UniElementRegister>()
    val hooks = ArrayList<Any>()
    val providers = ArrayList<Any>()
    /** Named classes this build does not hold, each reported once. */
    val skipped = LinkedHashSet<String>()
    val pages = UTSArray<UniPage>()
    private var nextPageId = 1

    fun start(activity: Activity) {
        UTSAndroid.hostActivity = activity
        UTSAndroid.activityLifecycleCallbacks.clear()
        UTSAndroid.applicationContext = activity.applicationContext
        for (name in BuildConfig.UTSHooksClassArray) {
            val hook = load(name)?.getDeclaredConstructor()?.newInstance() ?: continue
            hook.javaClass.getMethod("onCreate", Application::class.java).invoke(hook, activity.application)
            hooks.add(hook)
        }
        val components = JSONArray(BuildConfig.UTSComponents)
        for (i in 0 until components.length()) {
            val register = load(components.getJSONObject(i).getString("delegateClass"))
                ?.getDeclaredConstructor()?.newInstance() as UniElementRegister? ?: continue
            registers[register.tagName.uppercase()] = register
        }
        val services = JSONArray(BuildConfig.UTSRegisterProviders)
        for (i in 0 until services.length()) {
            load(services.getJSONObject(i).getString("class"))?.let { providers.add(it.getDeclaredConstructor().newInstance()) }
        }
    }

    private fun load(name: String): Class<*>? = try {
        Class.forName(name)
    } catch (_: ClassNotFoundException) {
        if (skipped.add(name)) Log.w("UniAppHost", "$name is not in this build; skipped")
        null
    }

    /** Opens a new page on top of the stack. */
    fun openPage(): UniPage {
        val page = UniPage(UTSAndroid.getUniActivity(), "page-${nextPageId++}")
        pages.add(page)
        return page
    }
}
