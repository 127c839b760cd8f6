/*
 * Wraps an email string as a Parcelable and Serializable value, with a factory that maps a "false"
 * placeholder to a shared empty instance.
 */
package se.elvivel.librarycurrentuser

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
class UserEmail(val email: String) : Serializable, Parcelable {

    /**
     * Only code in this module can construct it.
     */
    class InvalidUserEmail internal constructor(msg: String) : Exception(msg)


    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is UserEmail)
            return false
        /**
         * Compares the exact string, so " a@b" and "a@b" differ even though toString prints both
         * the same.
         */
        if (email != other.email)
            return false
        return true
    }

    override fun hashCode(): Int {
        return email.hashCode()
    }

    override fun toString(): String {
        return email.trim()
    }

    companion object {

        /**
         * Single shared instance that create returns for "false".
         */
        val EMPTY = UserEmail("")

        fun create(email: String): UserEmail {
            // Trims and ignores case only for this test: " FALSE " gives EMPTY, while any other
            // input is kept as given, untrimmed.
            return if (email.trim().equals("false", ignoreCase = true))
                EMPTY
            else
                UserEmail(email)
        }
    }

}
