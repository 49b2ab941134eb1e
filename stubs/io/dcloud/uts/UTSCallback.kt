// Stand-in for the app runtime (io.dcloud.uts): a JS function handed to native code.
package io.dcloud.uts

open class UTSCallback(private val fn: (args: List<Any?>) -> Any? = { null }) {
    /** The native wrapper that native code caches for this JS function. */
    open var fnJS: Any? = null

    open fun invoke(vararg args: Any?): Any? = fn(args.toList())
}
