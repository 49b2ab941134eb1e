/*
 * Checks the video component end to end against Robolectric's shadow MediaPlayer. Media is
 * registered with the shadow by path or URL instead of being written to disk. Each VideoByJs is
 * built on a native view nested in a video element, and the player is reached through videoImpl.
 * Player events reach the test's VideoEvent, which records only their types. The numeric last
 * build parameter, 7, is the suffix of the event names danmu and full-screen requests go out on.
 * The video context, AudioManagerByJs and BrightnessByJs are driven the way JS would call them.
 */
package uts.sdk.modules.DCloudUniVideo

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.widget.FrameLayout
import calvevo.AeroPath.TestApp
import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniapp.extapi.`$on`
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private lateinit var page: UniPage
    private val heard = ArrayList<String>()
    /**
     * Only the type of each event is kept, so sequences of event names can be compared.
     */
    private val event = object : VideoEvent {
        override fun onEvent(type: String, detail: UTSJSONObject) {
            heard.add(type)
        }
    }

    @Before
    fun boot() {
        TestApp.start()
        page = TestApp.page()
    }

    /** The video element, a wrapper inside it and the native view inside that, as JS builds them. */
    private fun video(id: String, src: String, flag: Boolean? = null): VideoByJs {
        val element = page.body.appendChild(page.createElement("video", id))
        val native = element.appendChild(page.createElement("view")).appendChild(page.createElement("native-view"))
        // The same flag goes into three settings; with true, the local test shows the player
        // starting on its own, looping and muted.
        return VideoByJs(native as UniNativeViewElement, BuilderVideoParams(BuilderVideoOptions(src), event, null, flag, flag, flag, null, 7))
    }

    private fun localMedia(): String {
        val path = File(RuntimeEnvironment.getApplication().filesDir, "static/clip.mp4").absolutePath
        // The shadow learns a 10000 ms duration for this path, so preparing succeeds without a
        // real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(10000, 0))
        return path
    }

    private fun player(video: Video) = video.videoImpl!!.player

    @Test
    fun contextFindsTheVideoAndDrivesIt() {
        localMedia()
        val video = video("v1", "/static/clip.mp4")
        // An unknown id gives handle 0.
        assertEquals(0, createVideoContextByJs("nope", null))
        val context = UTSBridge.getJavaScriptClassInstance(createVideoContextByJs("v1", null)) as VideoContextByJsProxy
        context.seekByJs(6)
        TestApp.idle()
        // seekByJs takes seconds: 6 becomes a position of 6000 ms once the looper idles.
        assertEquals(6000, player(video).currentPosition)
        context.playByJs()
        assertEquals(State.STARTED, shadowOf(player(video)).state)
        context.seekByJs(3)
        TestApp.idle()
        assertEquals(3000, player(video).currentPosition)
        context.pauseByJs()
        assertEquals(State.PAUSED, shadowOf(player(video)).state)
        context.stopByJs()
        TestApp.idle()
        // Stop returns the position to 0.
        assertEquals(0, player(video).currentPosition)
        context.playbackRateByJs(2)
        assertEquals(2, video.playbackRate)
        // Stop adds a second pause event after the explicit pause.
        assertEquals(listOf("loadedmetadata", "play", "timeupdate", "pause", "pause"), heard)

        val dialogPage = UniPage(null, "d").also { page.getDialogPages().add(it) }
        dialogPage.body.appendChild(dialogPage.createElement("video", "v2"))
        // Lookup also reaches videos on the page's dialog pages.
        assertTrue(createVideoContextByJs("v2", null) > 0)
        val parent = page.body.appendChild(page.createElement("view"))
        val root = parent.appendChild(page.createElement("view"))
        parent.appendChild(page.createElement("video", "v3"))
        // v3 is a sibling of the component's root, yet it is still found.
        assertTrue(createVideoContextByJs("v3", ComponentPublicInstance(page, root)) > 0)
    }

    @Test
    @Config(shadows = [HeaderShadow::class])
    fun playsSourcesWithTheirSettings() {
        val path = localMedia()
        val local = video("v1", "/static/clip.mp4", flag = true)
        // A local "/static" source opens the file under the app's files directory.
        assertEquals(DataSource.toDataSource(path), shadowOf(player(local)).dataSource)
        TestApp.idle()
        assertEquals(State.STARTED, shadowOf(player(local)).state)
        assertTrue(player(local).isLooping)
        // A muted start leaves the volume at 0 until muted is cleared and the volume set to 0.5.
        assertEquals(0f, shadowOf(player(local)).leftVolume)
        local.muted = false
        local.changeVolume(0.5)
        assertEquals(0.5f, shadowOf(player(local)).leftVolume)
        local.duration = 42
        local.codec = "software"
        local.httpCache = true
        // These setters pass through to videoImpl; duration 42 is read back as 42f.
        assertEquals(listOf(42f, "software", true), listOf(local.videoImpl!!.duration, local.videoImpl!!.codec, local.videoImpl!!.httpCache))

        val url = "https://drone.example/live.mp4"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
        val remote = video("v2", url)
        remote.header = UTSJSONObject(_uO("Authorization" to "token"))
        // Setting the header reopens the source with the URI and the header map, which
        // HeaderShadow records.
        assertEquals(listOf(Uri.parse(url), mapOf("Authorization" to "token")), (shadowOf(player(remote)) as HeaderShadow).sent)
    }

    @Test
    fun objectFitSizesThePicture() {
        localMedia()
        val video = video("v1", "/static/clip.mp4")
        val impl = video.videoImpl!!
        // A 400.9 by 400 box is used as 400 wide.
        video.updateLayout(400.9, 400)
        impl.onVideoSizeChanged(player(video), 200, 100)
        fun size() = (impl.textureView.layoutParams as FrameLayout.LayoutParams).let { listOf(it.width, it.height) }
        // For a 200 by 100 video, the default fit gives 400 by 200 and keeps the 2:1 shape.
        assertEquals(listOf(400, 200), size())
        video.objectFit = "cover"
        // Cover fills the 400 height instead, making it 800 by 400.
        assertEquals(listOf(800, 400), size())
        video.objectFit = "fill"
        // Fill stretches the view to match its parent.
        assertEquals(listOf(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), size())
    }

    @Test
    fun playerEventsReachJs() {
        localMedia()
        val video = video("v1", "/static/clip.mp4")
        TestApp.idle()
        heard.clear()
        video("v2", "/static/missing.mp4")
        TestApp.idle()
        shadowOf(player(video)).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
        shadowOf(player(video)).invokeCompletionListener()
        shadowOf(player(video)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0)
        // v2's media is not registered, so it reports error first. Buffering start then gives
        // waiting, completion gives ended, and server-died gives error.
        assertEquals(listOf("error", "waiting", "ended", "error"), heard)
    }

    @Test
    fun danmuAndFullScreenAreEmittedAndDestroyReleases() {
        localMedia()
        val video = video("v1", "/static/clip.mp4")
        val emitted = ArrayList<Any?>()
        // Each event name ends in 7, the last build parameter.
        `$on`("__UNIVIDEO_SEND_DANMU_7") { emitted.add(listOf(it!!["text"], it["color"], it["time"])) }
        `$on`("__UNIVIDEO_REQUEST_FULLSCREEN_7") { emitted.add(it!!["orientation"]) }
        `$on`("__UNIVIDEO_EXIT_FULLSCREEN_7") { emitted.add("exit") }
        val element = page.querySelector("#v1") as UniVideoElementByJs
        element.sendDanmuByJs(DanmuJSONObject().also { it.text = "hi"; it.color = "#fff"; it.time = 2 })
        for (direction in listOf(0, 90, -90)) video.requestFullscreenByJs(RequestFullScreenOptionsJSONObject().also { it.direction = direction })
        video.videoImpl!!.onVideoSizeChanged(player(video), 1920, 1080)
        element.requestFullScreenByJs(null)
        element.exitFullScreenByJs()
        // Directions 0, 90 and -90 map to portrait, landscape-secondary and landscape-primary.
        // With no direction, the 1920 by 1080 video asks for landscape.
        assertEquals(listOf(listOf("hi", "#fff", 2), "portrait", "landscape-secondary", "landscape-primary", "landscape", "exit"), emitted)

        val player = player(video)
        video.destroyByJs()
        // Destroying the video releases its player, which leaves it in the END state.
        assertEquals(State.END, shadowOf(player).state)
    }

    @Test
    fun volumeAndBrightness() {
        val app = RuntimeEnvironment.getApplication()
        val audio = app.getSystemService(android.media.AudioManager::class.java)!!
        val stream = android.media.AudioManager.STREAM_MUSIC
        val volumes = ArrayList<Any?>()
        val manager = AudioManagerByJs()
        manager.onVolumeChangeByJs(UTSCallback { volumes.add(it[0]) })
        audio.setStreamVolume(stream, audio.getStreamMaxVolume(stream) / 2, 0)
        app.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION"))
        TestApp.idle()
        manager.offVolumeChangeByJs()
        app.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION"))
        TestApp.idle()
        // Only the first broadcast is heard, reporting half the maximum volume divided by the
        // maximum; the one after offVolumeChangeByJs is ignored.
        assertEquals(listOf((audio.getStreamMaxVolume(stream) / 2).toDouble() / audio.getStreamMaxVolume(stream)), volumes)

        val brightness = BrightnessByJs()
        brightness.brightnessByJs = 0.25
        // 0.25 is read back as the float 0.25f.
        assertEquals(0.25f, brightness.brightnessByJs)
    }
}

/** Keeps the uri and headers a network source is opened with; Robolectric's own data source leaves them out. */
@Implements(MediaPlayer::class)
class HeaderShadow : ShadowMediaPlayer() {
    /**
     * Holds the URI and headers from the last network open, or null if none has happened.
     */
    var sent: Any? = null

    @Implementation
    override fun setDataSource(context: Context, uri: Uri, headers: kotlin.collections.Map<String, String>?) {
        sent = listOf(uri, headers)
        // The call still goes to the superclass, so the shadow's usual data-source state is set
        // too.
        super.setDataSource(context, uri, headers)
    }
}
