// Stand-in for the app runtime's shared data (io.dcloud.uniappxv.shareddata).
package io.dcloud.uniappxv.shareddata

import io.dcloud.uniappxv.vue.reactivity.VueReactivity

open class UniSharedData

/** The data of a v-for: its items, and whether they changed since the last read. */
open class UniSharedDataVFor(private val data: List<Any?>) : UniSharedData() {
    private var dirty = true

    open fun getDirty(reactivity: VueReactivity): Boolean = dirty.also { dirty = false }

    open fun getData(): List<Any?> = data
}
