// Stand-in for androidx.lifecycle's LiveData (an AAR that is not served): a value that can be read.
package androidx.lifecycle

/**
 * Value changes notify no observers, unlike LiveData.
 */
open class LiveData<T>(internal var current: T?) {
    open val value: T?
        get() = current
}
