// Stand-in for the app runtime (io.dcloud.uts): JS number arithmetic on Kotlin's Number.
package io.dcloud.uts

private fun Number.isIntegral(): Boolean = this is Int || this is Long || this is Short || this is Byte

private fun combine(a: Number, b: Number, longOp: (Long, Long) -> Long, doubleOp: (Double, Double) -> Double): Number {
    if (a.isIntegral() && b.isIntegral()) {
        val result = longOp(a.toLong(), b.toLong())
        return if (result in Int.MIN_VALUE..Int.MAX_VALUE) result.toInt() else result
    }
    return doubleOp(a.toDouble(), b.toDouble())
}

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.plus(other: Number): Number = combine(this, other, Long::plus, Double::plus)

operator fun Number.minus(other: Number): Number = combine(this, other, Long::minus, Double::minus)

operator fun Number.times(other: Number): Number = combine(this, other, Long::times, Double::times)

operator fun Number.inc(): Number = this + 1

fun numberEquals(a: Any?, b: Any?): Boolean =
    if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b

fun Number.toString(radix: Number): String {
    val value = toDouble()
    // A fractional value ignores the radix here, while JS prints it in that radix:
    // (0.5).toString(2) is "0.1" in JS but "0.5" here.
    return if (value == kotlin.math.floor(value) && !value.isInfinite()) java.lang.Long.toString(value.toLong(), radix.toInt()) else value.toString()
}

object Math {
    fun floor(x: Number): Number = kotlin.math.floor(x.toDouble())

    fun random(): Number = kotlin.random.Random.nextDouble()
}

object Date {
    fun now(): Number = System.currentTimeMillis()
}
