/*
 * Models scope-bound effects: a RenderEffect joins an EffectScope through initialize, and stopping
 * the scope deactivates each such effect and then runs the collected cleanups, so later run calls
 * on those effects do nothing.
 */
package io.dcloud.uniappxv.vue.vapor

import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uts.UTSArray

/**
 * A node that holds cleanups; `cleanupsLength` counts the ones pushed so far.
 */
open class CleanupReactiveNode {
    open var cleanups: UTSArray<() -> Unit> = UTSArray()
    /**
     * Only the first cleanupsLength entries of cleanups are run on stop; entries beyond that count
     * are dropped with the array.
     */
    open var cleanupsLength: Number = 0
}

/**
 * Collects the effects and cleanups created while it is active. Stopping it stops its effects and runs
 * its cleanups, once.
 */
open class EffectScope : CleanupReactiveNode() {
    open var active: Boolean = true
    open val effects: UTSArray<RenderEffect> = UTSArray()

    open fun stop() {
        if (!active) return
        active = false
        effects.forEach { effect -> effect.stop() }
        effects.clear()
        // Snapshots and resets before running, so a cleanup that registers another one lands in
        // the fresh array and is not run by this stop.
        val pending = cleanups.take(cleanupsLength.toInt())
        cleanups = UTSArray()
        cleanupsLength = 0
        pending.forEach { it() }
    }
}

/**
 * A component instance of the vapor renderer; it owns the scope its effects run in.
 */
open class VaporComponentInstance(private val scope: EffectScope = EffectScope()) {
    open fun getScope(): EffectScope = scope
}

/**
 * Runs a render function; `initialize` binds it to a scope so that stopping the scope stops it.
 */
open class RenderEffect(
    val vue: Vue,
    val reactivity: VueReactivity,
    fn: (Boolean) -> Unit,
    val jobType: Number,
    val runThread: Number,
) {
    /**
     * Defaults to calling fn with false; setFn replaces it entirely.
     */
    private var runner: () -> Unit = { fn(false) }
    open var scope: EffectScope? = null
    open var active: Boolean = true

    open fun initialize(scope: EffectScope?) {
        this.scope = scope
        // A null scope leaves the effect untracked, so only its own stop halts it.
        scope?.effects?.push(this)
    }

    open fun setFn(fn: () -> Unit) {
        runner = fn
    }

    open fun run() {
        if (active) runner()
    }

    open fun stop() {
        active = false
    }
}

open class ResolvedSource(val values: UTSArray<Any?>, val shallow: Boolean, val needsWrap: Boolean)

data class Tuple2<A, B>(val first: A, val second: B)

object RenderEffectSchedulerJobType {
    const val RENDER_EFFECT: Int = 1
}

object UniSharedDataRunThread {
    const val main: Int = 0
}
