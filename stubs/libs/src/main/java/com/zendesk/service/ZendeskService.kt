// Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk, not served here): its service result types,
// with the names the app uses.
package com.zendesk.service

/** A failed call: status -1 when the call never reached Zendesk. */
interface ErrorResponse {
    val status: Int
    val reason: String?
    val isNetworkError: Boolean
}

abstract class ZendeskCallback<T> {
    abstract fun onSuccess(result: T)
    abstract fun onError(error: ErrorResponse)
}
