@file:JvmName("ResultApiKt")

package se.elvivel.librarynetwork.api

/**
 * Only Success runs the function. The other cases are rebuilt with the same exception so they can
 * take the new type T.
 */
suspend fun <T> ResultApi<*>.mapImmediate(function: suspend (a: Any?) -> ResultApi<T>): ResultApi<T> {
    return when (this) {
        is ResultApi.Success<*> -> function(this.data)
        is ResultApi.NetworkError -> ResultApi.NetworkError(this.noInternetException)
        is ResultApi.Failure -> ResultApi.Failure(this.apiRequestException)
        is ResultApi.SuccessEmpty -> ResultApi.SuccessEmpty.EMPTY
    }
}

/**
 * The function's result is always wrapped in Success, even when it is null.
 */
suspend fun <T> ResultApi<*>.map(function: suspend (a: Any?) -> T): ResultApi<T> {
    return when (this) {
        is ResultApi.Success<*> -> {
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
