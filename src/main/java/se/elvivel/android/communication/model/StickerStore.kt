/*
 * Holds a list of sticker packs plus a list of Long ids under categoryAll, and works out, from
 * each pack's free, purchased and restorable flags, which of five purchase states the pack is in
 * and what label its button shows. Pack data comes from a Builder whose fields are copied once at
 * construction, while price and restorable start empty and are set later on the pack itself.
 * buttonText and isOwned both go through purchaseState, so changing the flags or the price changes
 * the labels at once. Both classes are Serializable and compare by value.
 */
package se.elvivel.android.communication.model

import android.content.Context
import se.elvivel.android.R
import se.elvivel.android.util.extensions.isNotNullOrBlank
import java.io.Serializable

class StickerStore(
        val items: List<StickerStorePack>,
        val categoryAll: List<Long>
) : Serializable {

    /**
     * Equal only to another object of exactly this class, so subclasses compare unequal, whose
     * items and categoryAll lists hold equal elements in the same order.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (StickerStore::class.java != o?.javaClass) return false

        val that = o as StickerStore

        if (items != that.items) return false
        return if (categoryAll != that.categoryAll) false else true

    }

    /**
     * Combines the two list hashes with the usual 31 multiplier, over the same fields that equals
     * compares.
     */
    override fun hashCode(): Int {
        var result = items.hashCode()
        result = 31 * result + categoryAll.hashCode()
        return result
    }

    class StickerStorePack(builder: Builder) : Serializable {
        val packId: Long = builder.packId
        val title: String? = builder.title
        val description: String? = builder.description
        val previewUrl: String? = builder.previewUrl
        val iconUrl: String? = builder.iconUrl
        val productId: String? = builder.productId
        val priceText: String? = builder.priceText
        val free: Boolean = builder.free
        /**
         * purchased, price and restorable are mutable and still take part in equals and hashCode,
         * so changing any of them changes the pack's equality and hash.
         */
        var purchased: Boolean = builder.purchased
        var price: String? = null
        var restorable: Boolean = false

        /**
         * Maps the current state to a string resource, and showPrice picks the longer wording.
         * Example: a paid pack that is neither purchased nor restorable, with price "9 kr", gives
         * buy_now_with_price formatted with that price. With showPrice false it gives just "9 kr",
         * and with a null or blank price it gives buy_now.
         */
        fun buttonText(context: Context, showPrice: Boolean): String {
            return when (purchaseState()) {
                PURCHASE_STATE_OWN -> if (showPrice) context.getString(R.string.download_for_free) else context.getString(R.string.download)
                PURCHASE_STATE_PURCHASED -> context.getString(R.string.purchased)
                PURCHASE_STATE_FREE -> context.getString(R.string.downloaded)
                PURCHASE_STATE_BUY -> if (price.isNotNullOrBlank()) if (showPrice) String.format(context.getString(R.string.buy_now_with_price), price) else price!! else context.getString(R.string.buy_now)
                PURCHASE_STATE_RESTORE -> context.getString(R.string.restore)
                else -> ""
            }
        }

        /**
         * The restore and owned states can only be reached once restorable or purchased is set.
         * Traces: restorable=false, purchased=false and free=true give OWN, and the same with
         * free=false gives BUY. restorable=true with purchased=false gives RESTORE whatever free
         * is. purchased=true gives FREE or PURCHASED depending on free, whatever restorable is.
         */
        fun purchaseState(): Int {
            return if (!restorable && !purchased) {
                if (free) PURCHASE_STATE_OWN else PURCHASE_STATE_BUY
            } else {
                if (!purchased) PURCHASE_STATE_RESTORE else if (free) PURCHASE_STATE_FREE else PURCHASE_STATE_PURCHASED
            }
        }

        /**
         * True for FREE and PURCHASED, which both need purchased set; OWN and RESTORE do not count
         * as owned.
         */
        val isOwned: Boolean
            get() = purchaseState() == PURCHASE_STATE_PURCHASED || purchaseState() == PURCHASE_STATE_FREE

        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (StickerStorePack::class.java != o?.javaClass) return false

            val that = o as StickerStorePack

            if (packId != that.packId) return false
            if (title != that.title) return false
            if (description != that.description) return false
            if (previewUrl != that.previewUrl) return false
            if (iconUrl != that.iconUrl) return false
            if (productId != that.productId) return false
            if (priceText != that.priceText) return false
            if (free != that.free) return false
            if (purchased != that.purchased) return false
            return if (price != that.price) false else restorable == that.restorable
        }

        override fun hashCode(): Int {
            // Folds the 64-bit id into an Int the same way Long.hashCode does. Nullable strings
            // hash to 0 when null, and 1231 and 1237 are the values Boolean.hashCode gives for
            // true and false.
            var result = (packId xor packId.ushr(32)).toInt()
            result = 31 * result + title.hashCode()
            result = 31 * result + description.hashCode()
            result = 31 * result + previewUrl.hashCode()
            result = 31 * result + iconUrl.hashCode()
            result = 31 * result + (productId?.hashCode() ?: 0)
            result = 31 * result + (priceText?.hashCode() ?: 0)
            result = 31 * result + if (free) 1231 else 1237
            result = 31 * result + if (purchased) 1231 else 1237
            result = 31 * result + (price?.hashCode() ?: 0)
            result = 31 * result + if (restorable) 1231 else 1237
            return result
        }

        /**
         * Mutable holder that the StickerStorePack constructor reads once, so changing it
         * afterwards leaves packs already built unchanged. Fields left unset give packId 0, null
         * strings and false flags.
         */
        class Builder {
            var packId: Long = 0
            var title: String? = null
            var description: String? = null
            var previewUrl: String? = null
            var iconUrl: String? = null
            var productId: String? = null
            var priceText: String? = null
            var free: Boolean = false
            var purchased: Boolean = false
        }

        companion object {

            /**
             * Each state is a distinct single bit, but purchaseState returns exactly one of them
             * and the code here compares them with == rather than combining them.
             */
            val PURCHASE_STATE_BUY = 0x02
            val PURCHASE_STATE_OWN = 0x01
            val PURCHASE_STATE_PURCHASED = 0x08
            val PURCHASE_STATE_FREE = 0x10
            val PURCHASE_STATE_RESTORE = 0x04
        }
    }
}
