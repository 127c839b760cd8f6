/*
 * Transforms a ResultApi's success value and passes both error kinds through with the same
 * exception, and the empty success as the shared instance. The function runs only on Success and
 * may suspend. mapImmediate and its aliases let it return a whole ResultApi, while map and its
 * alias wrap a plain value in Success.
 */
@file:JvmName("ResultApiKt")

package se.elvivel.librarynetwork.api

/**
 * Success(3) with a function returning Failure(e) yields Failure(e).
 */
suspend fun <R, T> ResultApi<R>.mapImmediate(function: suspend (a: R) -> ResultApi<T>): ResultApi<T> {
    return when (this) {
        is ResultApi.Success<R> -> function(this.data)
        is ResultApi.NetworkError -> ResultApi.NetworkError(this.noInternetException)
        is ResultApi.Failure -> ResultApi.Failure(this.apiRequestException)
        is ResultApi.SuccessEmpty -> ResultApi.SuccessEmpty.EMPTY
    }
}

suspend fun <R, T> ResultApi<R>.mapTo(function: suspend (a: R) -> ResultApi<T>): ResultApi<T> = mapImmediate(function)

suspend fun <R, T> ResultApi<R>.mapWhenSuccessImmediate(function: suspend (a: R) -> ResultApi<T>): ResultApi<T> =
    mapImmediate(function)

suspend fun <R, T> ResultApi<R>.map(function: suspend (a: R) -> T): ResultApi<T> {
    return when (this) {
        is ResultApi.Success<R> -> {
            ResultApi.Success(
                function(this.data)
            )
        }
        is ResultApi.NetworkError -> ResultApi.NetworkError(
            this.noInternetException
        )
        is ResultApi.Failure -> ResultApi.Failure(this.apiRequestException)
        is ResultApi.SuccessEmpty -> ResultApi.SuccessEmpty.EMPTY
    }
}

suspend fun <R, T> ResultApi<R>.mapApiResultDefault(function: suspend (a: R) -> T): ResultApi<T> = map(function)
