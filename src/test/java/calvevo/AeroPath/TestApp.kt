package calvevo.AeroPath

import android.os.Looper
import io.dcloud.uniapp.UniAppActivity
import io.dcloud.uniapp.UniAppHost
import io.dcloud.uniappxv.runtime.UniPage
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Boots the app as the runtime does (its activity, then the host's start) on an empty page stack. */
object TestApp {
    fun start(): UniAppActivity {
        UniAppHost.pages.clear()
        return Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
    }

    fun page(): UniPage = UniAppHost.openPage()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
