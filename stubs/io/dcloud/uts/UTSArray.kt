// Stand-in for the app runtime (io.dcloud.uts): the JS array that UTS code sees, a real list.
package io.dcloud.uts

open class UTSArray<T> : ArrayList<T> {
    constructor() : super()
    constructor(items: Collection<T>) : super(items)

    open val length: Number
        get() = size

    operator fun get(index: Number): T = get(index.toInt())

    operator fun set(index: Number, value: T): T = set(index.toInt(), value)

    fun push(vararg items: T): Number {
        addAll(items)
        return size
    }

    fun forEach(callbackfn: (value: T) -> Unit) {
        for (item in ArrayList(this)) callbackfn(item)
    }

    fun forEach(callbackfn: (value: T, index: Number) -> Unit) {
        ArrayList(this).forEachIndexed { index, item -> callbackfn(item, index) }
    }

    /**
     * Value-only callback here; the runtime's map also passes the index and array.
     */
    fun <R> map(callbackfn: (value: T) -> R): UTSArray<R> {
        val result = UTSArray<R>()
        for (item in this) result.add(callbackfn(item))
        return result
    }

    companion object {
        fun <T> fromNative(list: Collection<T>): UTSArray<T> = UTSArray(list)
    }
}

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray(items.asList())
