package se.elvivel.librarynetwork.api

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/*
 * Creates a [ResultAdapter] for service methods returning a [Call] whose type parameter is a [ResultApi];
 * returns null for any other return type.
 */
internal class ResponseCallAdapterFactory : CallAdapter.Factory() {
    override fun get(
            returnType: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
    ): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) return null
        // This cast assumes Call is written with a type argument. A raw Call return type throws
        // here.
        val parameterUpperBound = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(parameterUpperBound) != ResultApi::class.java) return null
        // For Call<ResultApi<User>>, this gives User, the type Retrofit's converter parses from
        // the body.
        val resultType = getParameterUpperBound(0, parameterUpperBound as ParameterizedType)
        return ResultAdapter<Any>(resultType)
    }
}
