// Stand-in for the app runtime (io.dcloud.uniapp): the error object that APIs hand to fail callbacks.
package io.dcloud.uniapp

import io.dcloud.uts.UTSError

open class UniError(val errSubject: String, val errCode: Number, errMsg: String) : UTSError(errMsg) {
    val errMsg: String
        get() = message ?: ""
}
