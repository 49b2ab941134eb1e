// Stand-in for the app runtime (io.dcloud.uts): the JS Promise, settled once.
package io.dcloud.uts

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

open class UTSPromise<T>(executor: (resolve: (value: T) -> Unit, reject: (reason: Any?) -> Unit) -> Unit) {
    internal val deferred = CompletableDeferred<T>()

    init {
        try {
            // Resolving with another promise stores that promise as the value, where a JS promise
            // would adopt its outcome.
            executor({ value -> deferred.complete(value) }, { reason -> deferred.completeExceptionally(asThrowable(reason)) })
        } catch (error: Throwable) {
            deferred.completeExceptionally(error)
        }
    }

    companion object {
        fun <T> resolve(value: T): UTSPromise<T> = UTSPromise { resolve, _ -> resolve(value) }

        fun resolve(): UTSPromise<Unit> = resolve(Unit)

        fun reject(reason: Any?): UTSPromise<Any?> = UTSPromise { _, reject -> reject(reason) }

        private fun asThrowable(reason: Any?): Throwable = reason as? Throwable ?: UTSError(reason.toString())
    }
}

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = deferred
