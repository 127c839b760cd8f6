package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
class StickerDbEntity {
    var number1: Long = 0
    var number2: Long = 0
    var text1: String? = null
    var text2: String? = null

    /**
     * Equality and hashing cover all four fields. Null text fields equal each other and hash as 0.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as StickerDbEntity
        return number1 == that.number1 && number2 == that.number2 && text1 == that.text1 && text2 == that.text2
    }

    override fun hashCode(): Int {
        // Each Long folds its high half into its low half before the 31-multiplier mix.
        var result = (number1 xor (number1 ushr 32)).toInt()
        result = 31 * result + (number2 xor (number2 ushr 32)).toInt()
        result = 31 * result + if (text1 != null) text1.hashCode() else 0
        result = 31 * result + if (text2 != null) text2.hashCode() else 0
        return result
    }

    companion object
}
