/*
 * Holds a failed request's error text and status code; equality and hashing use only these two
 * values.
 */
package se.elvivel.librarynetwork.api

/**
 * The message reads "Error 404: ErMes: text" when a code is given, else "Error -1: text".
 */
class ApiException(
        val errorMessage: String?,
        val errorCode: Int?,
) : Exception(if (errorCode != null) "Error $errorCode: ErMes: $errorMessage" else "Error -1: $errorMessage") {
    /**
     * Wraps another exception's message with code 0.
     */
    constructor(e: Exception) : this(e.message, 0)

    val statusCode: Int?
        get() = errorCode

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ApiException
        if (errorCode != other.errorCode) return false
        if (errorMessage != other.errorMessage) return false
        return true
    }

    override fun hashCode(): Int {
        var result = errorCode ?: 0
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        return result
    }
}
