/*
 * Pairs the sent and received data amounts, each carried as a string.
 */
package se.elvivel.android.repository

data class NetworkUsage(
    val sentDataAmount: String,
    val receivedDataAmount: String,
)
