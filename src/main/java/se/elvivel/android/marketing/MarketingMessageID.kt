/*
 * Identifies a marketing message by a string; generate uses the current nanoTime as that string.
 */
package se.elvivel.android.marketing

import java.io.Serializable

class MarketingMessageID(val value: String) : Serializable {

    companion object {
        fun generate(): MarketingMessageID = MarketingMessageID(System.nanoTime().toString())
    }
}
