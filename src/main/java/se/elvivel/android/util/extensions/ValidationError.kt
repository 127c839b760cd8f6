/*
 * Validation outcome: result is true when the input passes, and error is the message shown when it
 * does not.
 */
package se.elvivel.android.util.extensions

data class ValidationError(val result: Boolean, val error: String)
