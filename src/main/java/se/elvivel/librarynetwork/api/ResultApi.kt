/*
 * Four request outcomes: transport error, error response, body, or success without body. The
 * bodiless case is one shared instance.
 */
package se.elvivel.librarynetwork.api

sealed class ResultApi<out T> {
    data class NetworkError(val noInternetException: ApiExceptionNoInternet) : ResultApi<Nothing>()
    data class Failure(val apiRequestException: ApiException) : ResultApi<Nothing>()
    data class Success<T>(val data: T) : ResultApi<T>()
    class SuccessEmpty private constructor() : ResultApi<Nothing>() {
        companion object {
            val EMPTY = SuccessEmpty()
        }
    }
}
