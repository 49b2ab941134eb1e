// Stand-in for the app runtime (io.dcloud.uts): the JS Map, built from [key, value] pairs.
package io.dcloud.uts

open class Map<K, V>() : LinkedHashMap<K, V>() {
    @Suppress("UNCHECKED_CAST")
    constructor(entries: List<List<*>>) : this() {
        for (entry in entries) put(entry[0] as K, entry[1] as V)
    }

    operator fun set(key: K, value: V) {
        put(key, value)
    }
}
