/*
 * Holds the shared runtime state for a reactive component system: the active effect scope, the
 * current component instance and the current slot owner, plus a dev flag and its own VueReactivity
 * instance. The setters return the previous value, so a caller can swap state in, do some work and
 * then restore it; setCurrentInstance swaps the instance and the scope together. renderEffect and
 * onScopeDispose read the active scope at call time, so they attach to whichever scope was set
 * most recently. normalizeSource turns a shared-data list or a count into an array.
 */
package io.dcloud.uniappxv.vue.vapor

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.shared.isNumber
import io.dcloud.uts.UTSArray
import io.dcloud.uts.inc
import kotlin.properties.Delegates

open class Vue {
    open lateinit var reactivity: VueReactivity
    open var activeEffectScope: EffectScope? = null
    /**
     * Delegates.notNull throws if this is read before it is assigned, so the constructor assigns
     * it before anything else.
     */
    open var __DEV__: Boolean by Delegates.notNull()
    open var currentSlotOwner: VaporComponentInstance? = null
    open var currentInstance: VaporComponentInstance? = null
    constructor(__DEV__: Boolean = false) {
        this.__DEV__ = __DEV__;
        this.reactivity = VueReactivity();
        this.activeEffectScope = null;
    }
    open fun cleanupEffect(fn: () -> Unit) {
        this.reactivity.cleanupEffect(fn);
    }

    open fun onEffectCleanup(fn: () -> Unit, failSilently: Boolean = false) {
        this.reactivity.onEffectCleanup(fn, failSilently);
    }

    open fun onScopeDispose(fn: () -> Unit, failSilently: Boolean = false) {
        // Adds fn to the active scope's cleanups and raises the stored count to match; with no
        // active scope, fn is not registered anywhere.
        if (this.activeEffectScope != null) {
            (this.activeEffectScope as CleanupReactiveNode).cleanups.push(fn);
            (this.activeEffectScope as CleanupReactiveNode).cleanupsLength = (this.activeEffectScope as CleanupReactiveNode).cleanupsLength.inc();
        } else if (this.__DEV__) {
            // no warning is reported without an active scope
        }
    }

    open fun setCurrentScope(scope: EffectScope? = null): EffectScope? {
        val prev = this.activeEffectScope;
        this.activeEffectScope = scope;
        return prev;
    }

    open fun getCurrentScope(): EffectScope? {
        return this.activeEffectScope;
    }
    open fun normalizeSource(source: Any?): ResolvedSource {
        var value = UTSArray<Any?>();
        
        if (source is UniSharedData) {
            // A UniSharedDataVFor yields its data as a UTSArray, and any other UniSharedData
            // yields an empty array.
            value = if (source is UniSharedDataVFor) {
                source.getDirty(this.reactivity)
                UTSArray.fromNative(source.getData())
            } else {
                UTSArray<Any?>()
            }
        } else if (isNumber(source)) {
            // a number n becomes the list 1..n
            val count = (source as Number).toInt()
            // A count of zero or less keeps the empty array, and fractions are truncated, so 3
            // gives [1, 2, 3], 2.7 gives [1, 2], and 0 or -2 gives [].
            if (count > 0) {
                value = UTSArray<Any?>()
                var i: Int = 0
                while(i < count) {
                    value.push(i + 1)
                    i++
                }
            }
        }
        return ResolvedSource(value, false, false);
    }

    open fun simpleSetCurrentInstance(instance: VaporComponentInstance?) {
        this.currentInstance = instance;
    }

    open fun setCurrentInstance(
        instance: VaporComponentInstance?,
        reassignedScope: EffectScope? = null
    ): Tuple2<VaporComponentInstance?, EffectScope?> {
        // An explicit reassignedScope wins; otherwise the instance's own scope is used, and a null
        // instance clears the scope.
        var scope: EffectScope? = reassignedScope
        if (scope == null) {
            scope = instance?.getScope()
        }
        // The old instance and the old scope are both captured before the instance changes, so
        // passing the tuple's values back restores the earlier state.
        val prev = Tuple2(this.currentInstance, this.setCurrentScope(scope))
        this.simpleSetCurrentInstance(instance)
        return prev;
    }

    open fun getCurrentGenericInstance(): VaporComponentInstance? {
        return this.currentInstance;
    }

    open fun getScopeOwner(): VaporComponentInstance? {
        // A slot owner, when one is set, takes priority over the current instance.
        return this.currentSlotOwner ?: this.getCurrentGenericInstance();
    }

    open fun setCurrentSlotOwner(owner: VaporComponentInstance?): VaporComponentInstance? {
        val prev = this.currentSlotOwner;
        this.currentSlotOwner = owner;
        return prev;
    }

    open fun renderEffect(
        fn: (Boolean) -> Unit,
        jobType: Number = RenderEffectSchedulerJobType.RENDER_EFFECT,
        runThread: Number = UniSharedDataRunThread.main,
        noLifecycle: Boolean = false
    ) {
        val effect = RenderEffect(this, this.reactivity, fn, jobType, runThread)
        // The effect is tied to the scope that is active when renderEffect is called.
        effect.initialize(this.activeEffectScope)
        if (noLifecycle) {
            // without lifecycle handling the effect always runs fn with true
            effect.setFn({ fn(true) })
        }
        // The effect runs once right away rather than waiting for a dependency to change.
        effect.run()
    }
}
