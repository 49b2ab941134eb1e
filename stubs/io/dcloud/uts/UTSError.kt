// Stand-in for the app runtime (io.dcloud.uts): the JS Error.
package io.dcloud.uts

open class UTSError(message: String = "") : Exception(message)
