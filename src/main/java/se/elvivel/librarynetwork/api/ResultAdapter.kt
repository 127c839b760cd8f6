/*
 * Tells Retrofit which body type to convert and wraps each raw call in a ResultCall.
 */
package se.elvivel.librarynetwork.api

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

internal class ResultAdapter<T> (
        private val resultType: Type
) : CallAdapter<T, Call<ResultApi<T>>> {

    override fun responseType() = resultType

    override fun adapt(call: Call<T>): Call<ResultApi<T>> =
            ResultCall(call)
}
