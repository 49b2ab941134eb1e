// Stand-in for the app runtime (io.dcloud.uts): the JS object literal that UTS code sees.
package io.dcloud.uts

open class UTSJSONObject() : Iterable<String> {
    private val values = LinkedHashMap<String, Any?>()

    constructor(other: UTSJSONObject) : this() {
        values.putAll(other.values)
    }

    open operator fun get(key: String): Any? = values[key]

    open operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    /**
     * Non-string values become text here; the runtime returns defaultValue for them.
     */
    open fun getString(key: String, defaultValue: String): String = values[key]?.toString() ?: defaultValue

    override fun iterator(): Iterator<String> = values.keys.toList().iterator()
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject {
    val result = UTSJSONObject()
    for ((key, value) in pairs) result[key] = value
    return result
}
