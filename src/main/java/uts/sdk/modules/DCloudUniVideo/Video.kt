/*
 * Drives one native video view. The constructor creates a VideoImpl, binds it to the element,
 * registers itself with the enclosing UniVideoElement and applies the builder's initial settings.
 * Each property setter ignores an unchanged value and otherwise pushes the new one to videoImpl.
 * Danmu and fullscreen requests are not handled here; they are emitted as events whose names end
 * in the params' eventSeed. After destroy, videoImpl is null, so the setters and the methods that
 * use !! throw.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uniapp.extapi.`$emit` as emit
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString
import io.dcloud.uts._uO

open class Video constructor(
	element: UniNativeViewElement,
	params: BuilderVideoParams
) {
	
	private var _src : String = ""
	open var src:String
		get() {
			return _src
		}
		set(value){
			if(_src == value){
				return;
			}
			_src = value;
			// Network stream URLs go through unchanged; any other value, such as a relative path,
			// is converted to an absolute local path first.
			if (value.startsWith("https://") || value.startsWith("http://") || value.startsWith("rtmp://")|| value.startsWith("rtsp://")) {
				videoImpl!!.setSrc(value);
			}else {
				videoImpl!!.setSrc(UTSAndroid.convert2AbsFullPath(value));
			}
		}
		
	private var _poster : String? = null
	open var poster:String?
		get() {
			return _poster
		}
		set(value){
			if(_poster == value){
				return;
			}
			_poster = value;
		}
		
	internal var _objectFit : String = "contain"
	open var objectFit:String
		get() {
			return _objectFit
		}
		set(value){
			if(_objectFit == value){
				return;
			}
			_objectFit = value;
			videoImpl!!.setObjectFit(value)
		}
		
	internal var _autoplay : Boolean = false
	open var autoplay:Boolean
		get() {
			return _autoplay
		}
		set(value){
			if(_autoplay == value){
				return;
			}
			_autoplay = value;
			videoImpl!!.setAutoplay(value)
		}
		
	internal var _loop : Boolean = false
	open var loop:Boolean
		get() {
			return _loop
		}
		set(value){
			if(_loop == value){
				return;
			}
			_loop = value;
			videoImpl!!.setLoop(value)
		}
		
	internal var _muted : Boolean = false
	open var muted:Boolean
		get() {
			return _muted
		}
		set(value){
			if(_muted == value){
				return;
			}
			_muted = value;
			videoImpl!!.setMuted(value)
		}
		
	private var _playbackRate : Number = 1.0
	open var playbackRate:Number
		get() {
			return _playbackRate
		}
		set(value){
			// numberEquals compares by value, so a rate numerically equal to the current one sends
			// nothing to the player.
			if(numberEquals(_playbackRate, value)){
				return;
			}
			_playbackRate = value;
			// The player takes a Float, so the Number is narrowed here.
			videoImpl!!.setPlaybackRate(value.toFloat())
		}
		
	private var _httpCache : Boolean = false
	open var httpCache:Boolean
		get() {
			return _httpCache
		}
		set(value){
			if(_httpCache == value){
				return;
			}
			_httpCache = value;
			videoImpl!!.setHttpCache(value)
		}
		
	private var _header : UTSJSONObject? = null
	open var header:UTSJSONObject?
		get() {
			return _header
		}
		set(value){
			if(_header == value){
				return;
			}
			_header = value;
			// Setting null only clears the stored value; headers already handed to videoImpl are
			// left in place.
			if(value != null){
				val header = Map<String, String>()
				// Every key is copied into a string map with getString, because videoImpl takes
				// String values.
				for (key in value) {
					header.set(key, value.getString(key, ""))
				}
				videoImpl!!.setHeader(header)
			}
		}
		
	private var _duration : Number = 0
	open var duration:Number
		get() {
			return _duration
		}
		set(value){
			if(numberEquals(_duration, value)){
				return;
			}
			_duration = value;
			videoImpl!!.setDuration(value.toFloat())
		}
		
	private var _codec : String = "hardware"
	open var codec:String
		get() {
			return _codec
		}
		set(value){
			if(_codec == value){
				return;
			}
			_codec = value;
			videoImpl!!.setCodec(value)
		}
		
	/**
	 * Null only after destroy; the init block assigns it before any setter reads it.
	 */
	open var videoImpl : VideoImpl? = null
	private var rootElement : UniVideoElement? = null
	private var params: BuilderVideoParams
	
	init {
		this.params = params
		// This must come before the property assignments below, because every setter dereferences
		// videoImpl with !!.
		videoImpl = VideoImpl(element.getAndroidActivity()!!)
		element.bindAndroidView(videoImpl!!)
		// The cast targets a nullable type: a missing grandparent gives null, but a grandparent of
		// another type throws.
		rootElement = element.getParentElement()?.getParentElement() as UniVideoElement?
		rootElement?.setNativeVideo(this)
		// src is always applied, while the optional settings are applied only when the builder
		// supplied them, so the field defaults stand otherwise.
		this.src = params.options.src
		params.objectFit?.let { this.objectFit = it }
		params.muted?.let { this.muted = it }
		params.autoplay?.let { this.autoplay = it }
		params.loop?.let { this.loop = it }
		videoImpl?.setEventCallback(VideoEventCallback(params, this))
	}
	
	open fun play(){
		videoImpl?.play()
	}
	
	open fun pause(){
		videoImpl?.pause()
	}
	
	open fun seek(position: Number){
		videoImpl?.seek(position.toFloat())
	}
	
	open fun stop(){
		videoImpl?.stop()
	}
	
	open fun sendDanmu(danmu: Danmu){
		// The event name ends in the seed written in base 10; for example, seed 7 gives
		// __UNIVIDEO_SEND_DANMU_7, so each seed gets a distinct name.
		emit("__UNIVIDEO_SEND_DANMU_" + params.eventSeed.toString(10), UTSJSONObject(_uO(
        "text" to danmu.text,
        "color" to danmu.color,
        "time" to danmu.time
    )))
	}
	
	/**
	 * Pushes the rate straight to videoImpl without touching _playbackRate, so the playbackRate
	 * property still reports its old value.
	 */
	open fun playbackRateInternal(rate : Number){
		videoImpl!!.setPlaybackRate(rate.toFloat())
	}
	
	open fun requestFullscreen(options : RequestFullScreenOptions?){
		var orientation = "portrait"
		var direction = options?.direction;
		// Mapping: 0 gives portrait, 90 gives landscape-secondary and -90 gives landscape-primary;
		// a missing or any other direction falls through to the size check.
		if (numberEquals(direction, 0)) {
			orientation = "portrait";
		} else if (numberEquals(direction, 90)) {
			orientation = "landscape-secondary";
		} else if (numberEquals(direction, -90)) {
			orientation = "landscape-primary";
		} else {
			// 未指定方向时按视频宽高决定横竖屏
			val w = videoImpl?.getVideoWidth()!!
			val h = videoImpl?.getVideoHeight()!!
			// For example, 1920x1080 gives landscape, while a square or taller video gives
			// portrait; after destroy the !! above throws.
			if (w > h) {
				orientation = "landscape";
			} else {
				orientation = "portrait";
			}
		}
		// Only emits the request with the chosen orientation; this method changes no view state
		// itself.
		emit("__UNIVIDEO_REQUEST_FULLSCREEN_" + params.eventSeed.toString(10), _uO(
			"navigationUI" to "hide",
			"orientation" to orientation
		));
	}
	
	open fun exitFullscreen(){
		emit("__UNIVIDEO_EXIT_FULLSCREEN_" + params.eventSeed.toString(10), null);
	}
	
	open fun updateLayout(width:Number, height:Number){
		// toInt drops the fraction, so 320.7 becomes 320.
		videoImpl?.updateLayout(width.toInt(), height.toInt())
	}
	
	open fun changeVolume(volume:Number){
		videoImpl!!.setVolume(volume.toFloat())
	}
	
	/**
	 * The player is destroyed before its reference is dropped. Afterwards play, pause, seek, stop
	 * and updateLayout do nothing.
	 */
	open fun destroy(){
		videoImpl?.destroy()
		videoImpl = null
		rootElement = null
	}
	
	open fun displayTheFirstFrame(){
		
	}
}
