/*
 * Exception for transport failures; the optional text ends its message.
 */
package se.elvivel.librarynetwork.api

class ApiExceptionNoInternet(s: String? = null) : Exception("No internet request-> $s")
