package se.elvivel.librarycurrentuser

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
class PhoneNumber private constructor(val originalNumber: String) :
    Serializable, Parcelable {
    val rawPhoneNumber: String = originalNumber

    /**
     * A clean phone number that contains only digits and plus signs,
     * with a leading "00" replaced by a plus sign.
     */
    val cleanPhoneNumber: String = originalNumber
        .replace("[^0-9+]".toRegex(), "")
        .let {
            // Example: "0046 70-123" cleans to "004670123", then becomes "+4670123"; only a
            // leading "00" is replaced.
            if (it.startsWith("00"))
                it.replace("^00".toRegex(), "+")
            else
                it
        }

    /**
     * Both forms must match, so "0046 70" and "+4670" are unequal despite cleaning alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is PhoneNumber)
            return false

        if (rawPhoneNumber != other.rawPhoneNumber)
            return false
        if (cleanPhoneNumber != other.cleanPhoneNumber)
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = rawPhoneNumber.hashCode()
        result = 31 * result + cleanPhoneNumber.hashCode()
        return result
    }

    override fun toString(): String {
        return "(rawPhoneNumber='$rawPhoneNumber', rawCleanPhoneNumber='$cleanPhoneNumber')"
    }

    companion object {

        /**
         * Accepts any string unchecked; use isPlausible to test the result.
         */
        fun create(rawPhoneNumber: String): PhoneNumber {
            return PhoneNumber(rawPhoneNumber)
        }

        /**
         * @param str An already cleaned string of a phone number
         * @return `true` if the string is plausibly a phone number.
         * The following values _do not_ qualify as phone numbers:
         *  - null
         *  - blank strings
         *  - "0" nor "+" alone
         */
        fun isPlausibleDigits(str: String?): Boolean {
            val isBlank = str == null || str.isBlank()
            // Only an exact "0" or "+" is rejected; "00" or "++" still pass.
            return !(isBlank || str == "0" || str == "+")
        }

        /**
         * Null counts as implausible; raw "00" cleans to "+" and is rejected.
         */
        fun isPlausible(number: PhoneNumber?): Boolean {
            return isPlausibleDigits(number?.cleanPhoneNumber)
        }
    }
}
