/*
 * Keeps one TextToSpeech engine for the app, which warmUp creates on first use. Until the engine's
 * init callback reports success, speak collects texts in pending. The callback then replays them
 * in order, each with its own priority.
 */
package uts.sdk.modules.aeropathControllerTelemetry

import android.speech.tts.TextToSpeech
import io.dcloud.uts.UTSAndroid

/**
 * Speaks status texts through Android's TextToSpeech. A priority above 0 interrupts what is being said;
 * 0 or less waits its turn. Texts given before the engine is ready are spoken once it is.
 */
object StatusTextTtsNative {
    private var tts: TextToSpeech? = null
    private var ready = false
    private val pending = ArrayList<Pair<String, Int>>()
    private var utterance = 0

    fun warmUp() {
        if (tts != null) return
        val context = UTSAndroid.getAppContext() ?: return
        tts = TextToSpeech(context) { status ->
            ready = status == TextToSpeech.SUCCESS
            if (ready) {
                // Copied and cleared before replaying, so the queue empties exactly once.
                val queued = pending.toList()
                pending.clear()
                queued.forEach { (text, priority) -> say(text, priority) }
            }
        }
    }

    fun speak(text: String, priority: Int) {
        warmUp()
        if (ready) say(text, priority) else pending.add(text to priority)
    }

    private fun say(text: String, priority: Int) {
        val mode = if (priority > 0) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD
        // Each utterance gets its own id: status-0, status-1 and so on.
        tts?.speak(text, mode, null, "status-${utterance++}")
    }
}
