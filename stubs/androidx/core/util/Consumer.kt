// Stand-in for androidx.core's Consumer (an AAR that is not served).
package androidx.core.util

fun interface Consumer<T> {
    fun accept(t: T)
}
