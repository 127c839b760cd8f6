/*
 * The inner callback sorts outcomes. IOExceptions become NetworkError with the request URL, and
 * other throwables become Failure without a code. 2xx responses become Success, or the shared
 * empty result when there is no body. Other status codes become Failure with the error body text
 * and the code. Copies clone the wrapped call.
 */
package se.elvivel.librarynetwork.api

import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Wraps the proxy call's outcome into a [ResultApi] delivered as a successful response.
internal class ResultCall<T>(proxy: Call<T>) : CallDelegate<T, ResultApi<T>>(proxy) {
    override fun enqueueImpl(callback: Callback<ResultApi<T>>) =
            proxy.enqueue(EnqueueCallback(callback, this))

    override fun copy() = ResultCall(proxy.clone())

    private class EnqueueCallback<T>(
            val callback: Callback<ResultApi<T>>,
            val resultCall: ResultCall<T>
    ) : Callback<T> {
        override fun onFailure(call: Call<T>, throwable: Throwable) {
            throwable.printStackTrace()
            val result = when (throwable) {
                is IOException -> ResultApi.NetworkError(
                        ApiExceptionNoInternet(call.request().url.toString())
                )
                else -> ResultApi.Failure(
                        ApiException(throwable.message, null)
                )
            }
            // Failures are still passed to onResponse, so callers never get onFailure from this
            // call.
            callback.onResponse(resultCall, Response.success(result))
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            val result = if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    ResultApi.Success<T>(body)
                } else {
                    // A reply such as 204 No Content has a null body and lands here.
                    ResultApi.SuccessEmpty.EMPTY
                }
            } else {
                val errorCode = response.code()
                val errorBody = response.errorBody()
                // Reads the error body into a string; the text is null when there is no error
                // body.
                val s = errorBody?.string()
                ResultApi.Failure(
                        ApiException(s, errorCode)
                )
            }
            callback.onResponse(resultCall, Response.success(result))
        }
    }
}
