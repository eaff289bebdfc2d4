// Stand-in for Google Play services' result classes (see README.md).
package com.google.android.gms.common.api

class Status(val statusCode: Int) {
    val isSuccess: Boolean
        get() = statusCode <= 0

    override fun toString() = "Status{statusCode=$statusCode}"
}

interface Result {
    val status: Status
}

interface ResultCallback<R : Result> {
    fun onResult(result: R)
}

/** A result to come: it reaches the callback once both are there. */
class PendingResult<R : Result> {
    private var result: R? = null
    private var callback: ResultCallback<R>? = null

    @Synchronized
    fun setResultCallback(callback: ResultCallback<R>) {
        this.callback = callback
        deliver()
    }

    @Synchronized
    internal fun setResult(result: R) {
        this.result = result
        deliver()
    }

    private fun deliver() {
        val result = result ?: return
        val callback = callback ?: return
        this.callback = null
        callback.onResult(result)
    }
}
