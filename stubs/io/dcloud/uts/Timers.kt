// Stand-in for the app runtime (io.dcloud.uts): JS timers, run on the main looper.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper

private val timerHandler by lazy { Handler(Looper.getMainLooper()) }
private val timers = HashMap<Int, Runnable>()
private var nextTimerId = 1

fun setInterval(handler: () -> Unit, timeout: Number): Number {
    val id = nextTimerId++
    val delay = timeout.toLong()
    val tick = object : Runnable {
        override fun run() {
            handler()
            if (timers[id] === this) timerHandler.postDelayed(this, delay)
        }
    }
    timers[id] = tick
    timerHandler.postDelayed(tick, delay)
    return id
}

fun clearInterval(id: Number) {
    timers.remove(id.toInt())?.let { timerHandler.removeCallbacks(it) }
}
