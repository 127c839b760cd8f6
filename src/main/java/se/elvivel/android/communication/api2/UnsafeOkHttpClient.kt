/*
 * Declares an empty singleton object with no members or behavior.
 */
package se.elvivel.android.communication.api2

object UnsafeOkHttpClient
