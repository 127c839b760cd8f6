/*
 * Base for a Retrofit Call that exposes one result type while running another call underneath.
 * Cancel, state, request and timeout all go to the wrapped call. Subclasses supply the
 * asynchronous enqueue and the copying, and clone returns that copy. Synchronous execute always
 * throws.
 */
package se.elvivel.librarynetwork.api

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class CallDelegate<TIn, TOut>(
        protected val proxy: Call<TIn>
) : Call<TOut> {
    abstract fun enqueueImpl(callback: Callback<TOut>)
    abstract fun copy(): CallDelegate<TIn, TOut>

    final override fun cancel() = proxy.cancel()

    final override fun enqueue(callback: Callback<TOut>) = enqueueImpl(callback)

    final override fun isCanceled(): Boolean = proxy.isCanceled
    final override fun isExecuted(): Boolean = proxy.isExecuted
    final override fun request(): Request = proxy.request()
    final override fun timeout(): Timeout = proxy.timeout()
    final override fun clone(): Call<TOut> = copy()

    final override fun execute(): Response<TOut> =
            throw NotImplementedError()
}
