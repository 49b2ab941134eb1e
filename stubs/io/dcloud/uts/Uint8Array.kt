// Stand-in for the app runtime (io.dcloud.uts): the JS Uint8Array, bytes 0..255.
package io.dcloud.uts

open class Uint8Array(length: Number) {
    private val bytes = ByteArray(length.toInt())

    val length: Number
        get() = bytes.size

    /**
     * Out-of-range indexes throw; JS yields undefined.
     */
    operator fun get(index: Number): Number = bytes[index.toInt()].toInt() and 0xff

    operator fun set(index: Number, value: Number) {
        bytes[index.toInt()] = value.toInt().toByte()
    }
}
