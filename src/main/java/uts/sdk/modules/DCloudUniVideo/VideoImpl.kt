/*
 * Wraps a MediaPlayer for the video element's native view, and adds helpers for the media volume
 * and the window brightness. VideoImpl keeps every setting in its own fields, because a reset
 * clears the player's state and seeking or starting needs a prepared player. setSrc resets the
 * player and prepares it asynchronously. onPrepared then applies the volume, a pending seek and a
 * pending or automatic play. While playing, a runnable on the main looper emits timeupdate; play
 * restarts it, and pause, completion, errors, new sources and destroy remove it. Sizing runs
 * whenever the view's layout or the video's size changes.
 */
package uts.sdk.modules.DCloudUniVideo

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uO

/**
 * Interval of the timeupdate loop in ms, so four events a second while playing.
 */
private const val TIME_UPDATE_MS = 250L

/**
 * The player view: a MediaPlayer drawing into a TextureView that objectFit sizes within this view. Player
 * events go to the event callback: play, pause, ended, timeupdate, waiting and error.
 */
open class VideoImpl(context: Context) : FrameLayout(context), TextureView.SurfaceTextureListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Created once. setSrc resets and reuses it, and only destroy releases it.
     */
    val player = MediaPlayer()
    val textureView = TextureView(context)
    private val handler = Handler(Looper.getMainLooper())
    private var callback: VideoEventCallback? = null
    /**
     * True between onPrepared and the next setSrc or destroy. play, pause and seek check it before
     * touching the player.
     */
    private var prepared = false
    /**
     * Set by play before preparation and cleared by pause, so whichever of the two came last wins
     * when onPrepared runs.
     */
    private var playWhenReady = false
    /**
     * Seconds to seek to once prepared; onPrepared applies it once and clears it.
     */
    private var seekWhenReady: Float? = null
    private var autoplay = false
    private var loop = false
    private var muted = false
    private var volume = 1f
    private var playbackRate = 1f
    private var header: kotlin.collections.Map<String, String> = emptyMap()
    private var src = ""
    private var objectFit = "contain"
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Duration in seconds given by setDuration. When above 0 it replaces the player's own duration
     * in every event.
     */
    var duration = 0f
        private set
    var codec = "hardware"
        private set
    var httpCache = false
        private set

    /**
     * Reposts itself, so only one loop runs as long as every post is preceded by removeCallbacks,
     * as in play. currentTime is the player's ms over 1000, for example 12340 → 12.34.
     */
    private val timeUpdate = object : Runnable {
        override fun run() {
            emit("timeupdate", _uO("currentTime" to player.currentPosition / 1000.0, "duration" to shownDuration()))
            handler.postDelayed(this, TIME_UPDATE_MS)
        }
    }

    init {
        textureView.surfaceTextureListener = this
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        player.setOnPreparedListener(this)
        player.setOnCompletionListener(this)
        player.setOnErrorListener(this)
        player.setOnInfoListener(this)
        player.setOnVideoSizeChangedListener(this)
    }

    /**
     * Network sources are played as given, with the header; local ones are absolute paths. A source that
     * cannot be opened reports its error on the main looper, as the player's own errors come. The reset
     * clears looping, so it is set again, and time updates stop until the new source plays.
     */
    open fun setSrc(src: String) {
        this.src = src
        handler.removeCallbacks(timeUpdate)
        player.reset()
        player.isLooping = loop
        prepared = false
        try {
            if (src.contains("://")) player.setDataSource(context, Uri.parse(src), header) else player.setDataSource(src)
            player.prepareAsync()
        } catch (error: Exception) {
            // Only setDataSource or prepareAsync failures land here. prepared stays false, so play
            // only marks playWhenReady.
            handler.post { emit("error", _uO("errCode" to MediaPlayer.MEDIA_ERROR_UNKNOWN, "errMsg" to (error.message ?: ""))) }
        }
    }

    open fun setObjectFit(objectFit: String) {
        this.objectFit = objectFit
        applyObjectFit()
    }

    open fun setAutoplay(autoplay: Boolean) {
        this.autoplay = autoplay
    }

    open fun setLoop(loop: Boolean) {
        this.loop = loop
        // Applied at once as well as stored, since setSrc's reset clears it on the player.
        player.isLooping = loop
    }

    open fun setMuted(muted: Boolean) {
        this.muted = muted
        applyVolume()
    }

    open fun setPlaybackRate(rate: Float) {
        playbackRate = rate
        // While not playing, the rate only waits; play applies it right after start.
        if (player.isPlaying) applyPlaybackRate()
    }

    open fun setHttpCache(httpCache: Boolean) {
        this.httpCache = httpCache
    }

    /** A network source already set is opened again with the header. */
    open fun setHeader(header: Map<String, String>) {
        // Copied, so later changes to the caller's map reach the player only through another
        // setHeader.
        this.header = HashMap(header)
        if (src.contains("://")) setSrc(src)
    }

    open fun setDuration(duration: Float) {
        this.duration = duration
    }

    open fun setCodec(codec: String) {
        this.codec = codec
    }

    open fun setEventCallback(callback: VideoEventCallback) {
        this.callback = callback
    }

    open fun play() {
        if (!prepared) {
            playWhenReady = true
            return
        }
        player.start()
        applyPlaybackRate()
        emit("play", _uO())
        // Removing first keeps a second play from starting a second timeupdate loop.
        handler.removeCallbacks(timeUpdate)
        handler.post(timeUpdate)
    }

    open fun pause() {
        playWhenReady = false
        // Checking prepared first keeps pause from touching an unprepared or released player. The
        // pause event is emitted either way.
        if (prepared && player.isPlaying) player.pause()
        handler.removeCallbacks(timeUpdate)
        emit("pause", _uO())
    }

    /** position in seconds; before the player is prepared, it is kept until then. */
    open fun seek(position: Float) {
        // seekTo takes milliseconds, so 2.5 s becomes 2500. A later seek before preparation
        // replaces the one kept.
        if (prepared) player.seekTo((position * 1000).toInt()) else seekWhenReady = position
    }

    /** Stops playing and goes back to the start. */
    open fun stop() {
        pause()
        // pause comes first, so stop emits pause and drops a pending play. Before preparation, the
        // seek to 0 is kept for onPrepared.
        seek(0f)
    }

    open fun getVideoWidth(): Int = videoWidth

    open fun getVideoHeight(): Int = videoHeight

    open fun updateLayout(width: Int, height: Int) {
        // The new size is written before applyObjectFit, which reads it back from these layout
        // params.
        layoutParams = (layoutParams ?: LayoutParams(width, height)).also {
            it.width = width
            it.height = height
        }
        applyObjectFit()
    }

    open fun setVolume(volume: Float) {
        this.volume = volume
        applyVolume()
    }

    open fun destroy() {
        handler.removeCallbacks(timeUpdate)
        player.release()
        // With prepared false, a later play only marks playWhenReady.
        prepared = false
    }

    /** The size of the picture within the view: contain fits it in, cover fills the view, fill stretches. */
    private fun applyObjectFit() {
        // MATCH_PARENT and WRAP_CONTENT are negative, so a view not sized by updateLayout gets the
        // full-size picture.
        val width = layoutParams?.width ?: 0
        val height = layoutParams?.height ?: 0
        val params = textureView.layoutParams as LayoutParams
        if (objectFit == "fill" || videoWidth == 0 || videoHeight == 0 || width <= 0 || height <= 0) {
            params.width = LayoutParams.MATCH_PARENT
            params.height = LayoutParams.MATCH_PARENT
        } else {
            // Example: a 1000×500 view with 1920×1080 video gives scaleX 0.521 and scaleY 0.463.
            // contain uses 0.463 for 889×500, while cover uses 0.521 for 1000×563.
            val scaleX = width.toFloat() / videoWidth
            val scaleY = height.toFloat() / videoHeight
            val scale = if (objectFit == "cover") maxOf(scaleX, scaleY) else minOf(scaleX, scaleY)
            params.width = Math.round(videoWidth * scale)
            params.height = Math.round(videoHeight * scale)
        }
        textureView.layoutParams = params
    }

    private fun applyVolume() {
        val level = if (muted) 0f else volume
        player.setVolume(level, level)
    }

    private fun applyPlaybackRate() {
        try {
            // Errors setting the speed are dropped, so a rate that fails leaves the current speed.
            player.playbackParams = player.playbackParams.setSpeed(playbackRate)
        } catch (_: Exception) {
        }
    }

    /**
     * For example, a player duration of 90500 ms shows as 90.5 unless setDuration gave a positive
     * value.
     */
    private fun shownDuration(): Number = if (duration > 0) duration else player.duration / 1000.0

    private fun emit(type: String, detail: io.dcloud.uts.UTSJSONObject) {
        callback?.onEvent(type, detail)
    }

    override fun onPrepared(mp: MediaPlayer) {
        // Set first, so the seek and play below go to the player instead of being kept again.
        prepared = true
        applyVolume()
        seekWhenReady?.let { seek(it) }
        seekWhenReady = null
        emit("loadedmetadata", _uO("duration" to shownDuration(), "width" to videoWidth, "height" to videoHeight))
        // autoplay starts every source once prepared, including one reopened by setHeader.
        if (autoplay || playWhenReady) play()
    }

    override fun onCompletion(mp: MediaPlayer) {
        handler.removeCallbacks(timeUpdate)
        emit("ended", _uO())
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        handler.removeCallbacks(timeUpdate)
        emit("error", _uO("errCode" to what, "errMsg" to "media error $what ($extra)"))
        // true tells MediaPlayer the error is handled, so no onCompletion and no ended event
        // follow it.
        return true
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Only the start of buffering is reported; its end emits nothing.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) emit("waiting", _uO())
        return false
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        // Runs once the player knows the size; until then sizing stays full-size.
        applyObjectFit()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // The player draws nothing until the texture exists, and this is when it gets its surface.
        player.setSurface(Surface(surface))
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        player.setSurface(null)
        // true lets the TextureView release the texture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}

/**
 * Hears the media volume (0 to 1) each time the system says it changed.
 */
open class AudioManager {
    private var receiver: BroadcastReceiver? = null

    open fun onVolumeChange(callback: (volume: Number) -> Unit) {
        // Removes an earlier receiver first, so only the newest callback hears changes.
        offVolumeChange()
        // Without an app context nothing is registered, and the callback never runs.
        val context = UTSAndroid.getAppContext() ?: return
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        val stream = android.media.AudioManager.STREAM_MUSIC
        val listener = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Stream volume over its maximum, for example 5 of 15 → 0.333.
                callback(audio.getStreamVolume(stream).toDouble() / audio.getStreamMaxVolume(stream))
            }
        }
        val filter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the registration takes the export flag; earlier versions take none.
            context.registerReceiver(listener, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(listener, filter)
        }
        receiver = listener
    }

    open fun offVolumeChange() {
        val listener = receiver ?: return
        // Cleared before unregistering, so a second call returns at once.
        receiver = null
        UTSAndroid.getAppContext()?.unregisterReceiver(listener)
    }
}

/**
 * The brightness (0 to 1) of the activity's window; unset, it is the system's.
 */
open class Brightness {
    private val activity: Activity?
        get() = UTSAndroid.getUniActivity()

    open var brightness: Number
        get() {
            // With no activity or window, the brightness reads as 0.
            val window = activity?.window ?: return 0
            val level = window.attributes.screenBrightness
            // A negative level means the window has no value of its own.
            if (level >= 0) return level
            // The system setting runs from 0 to 255, with 128 when it can't be read, so 128 gives
            // about 0.502.
            return Settings.System.getInt(window.context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) / 255.0
        }
        set(value) {
            val window = activity?.window ?: return
            val attributes = window.attributes
            // Clamped, so 1.4 becomes 1 and -0.2 becomes 0. It is then written back through
            // window.attributes so the window applies it.
            attributes.screenBrightness = value.toFloat().coerceIn(0f, 1f)
            window.attributes = attributes
        }
}
