// Stand-in for the app runtime's reactivity core (io.dcloud.uniappxv.vue.reactivity).
package io.dcloud.uniappxv.vue.reactivity

open class VueReactivity {
    private val effectCleanups = ArrayList<() -> Unit>()

    /** Registers a cleanup for the running effect; the next cleanupEffect runs it. */
    open fun onEffectCleanup(fn: () -> Unit, failSilently: Boolean = false) {
        // Ignores failSilently; Vue uses it to mute the no-effect warning.
        effectCleanups.add(fn)
    }

    /** Runs the registered effect cleanups, then fn. */
    open fun cleanupEffect(fn: () -> Unit) {
        val pending = effectCleanups.toList()
        effectCleanups.clear()
        pending.forEach { it() }
        fn()
    }
}
