/*
 * Holds one purchase's state, raw JSON, acknowledgement flag and token.
 */
package se.elvivel.android.store

data class PurchaseChannelObject(
    val purchaseState: Int,
    val originalJson: String,
    val isAcknowledged: Boolean,
    val purchaseToken: String
)
