/*
 * Unit tests for Vue's scope handling: disposal callbacks, the current instance and its scope,
 * render effects, and how normalizeSource turns data into a list of values.
 */
package io.dcloud.uniappxv.vue.vapor

import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uts.UTSArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class VueTest {
    @Test
    fun scopeDisposeRunsWhenItsScopeStopsAndNeedsAScope() {
        val vue = Vue()
        var runs = 0
        // There is no current scope yet, so this callback is not kept and never runs; only the
        // second one counts.
        vue.onScopeDispose({ runs++ })
        val scope = EffectScope()
        vue.setCurrentScope(scope)
        vue.onScopeDispose({ runs++ })
        assertEquals(0, runs)
        scope.stop()
        assertEquals(1, runs)
    }

    @Test
    fun normalizeSourceListsVForDataAndNumbers() {
        val vue = Vue()
        assertEquals(listOf("a", "b"), vue.normalizeSource(UniSharedDataVFor(listOf("a", "b"))).values)
        assertEquals(listOf(1, 2, 3), vue.normalizeSource(3).values)
        // A number n gives 1..n with the fraction dropped, so 3.7 gives 1, 2, 3 and 0 gives
        // nothing.
        assertEquals(listOf(1, 2, 3), vue.normalizeSource(3.7).values)
        assertTrue(vue.normalizeSource(0).values.isEmpty())
    }

    @Test
    fun setCurrentInstanceTakesTheInstanceScopeUnlessOneIsGiven() {
        val vue = Vue()
        val first = VaporComponentInstance()
        vue.setCurrentInstance(first)
        assertSame(first.getScope(), vue.getCurrentScope())

        val given = EffectScope()
        // Returns the previous instance and scope as a pair, so a caller can restore them.
        val previous = vue.setCurrentInstance(VaporComponentInstance(), given)
        assertSame(given, vue.getCurrentScope())
        assertSame(first, previous.first)
        assertSame(first.getScope(), previous.second)
    }

    @Test
    fun renderEffectRunsOnceBoundToTheActiveScope() {
        val vue = Vue()
        val scope = EffectScope()
        vue.setCurrentScope(scope)
        val seen = UTSArray<Boolean>()
        vue.renderEffect({ seen.push(it) })
        vue.renderEffect({ seen.push(it) }, noLifecycle = true)
        // Each effect runs once at creation with its noLifecycle flag, which defaults to false.
        assertEquals(listOf(false, true), seen)
        assertEquals(2, scope.effects.size)
        val effect = scope.effects[0]
        scope.stop()
        assertFalse(effect.active)
    }
}
