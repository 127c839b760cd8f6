/*
 * Holds a status text with its SupertextTime so it can pass between Android components as a
 * Parcelable or be stored as Serializable. The CREATOR companion rebuilds instances from a Parcel,
 * and create() filters raw nullable values before building one.
 */
package se.elvivel.android.domain.chat

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

import se.elvivel.android.domain.SupertextTime

class UserStatus(val status: String?, val date: SupertextTime): Serializable, Parcelable {
    companion object CREATOR: Parcelable.Creator<UserStatus> {
        /**
         * Reads status then date, the same order writeToParcel writes them; any other order would
         * read each field from the wrong slot.
         */
        override fun createFromParcel(parcel: Parcel): UserStatus {
            return UserStatus(
                    parcel.readString(),
                    parcel.readSerializable() as SupertextTime)
        }

        override fun newArray(size: Int): Array<UserStatus?> {
            return arrayOfNulls(size)
        }

        /**
         * A zero timestamp counts as no status: create("away", 0L) returns null, while
         * create("away", 1L) builds an instance.
         */
        fun create(status: String?, date: Long?): UserStatus? {
            return if (status == null || date == null || date == 0L) {
                null
            } else {
                UserStatus(status, SupertextTime(date))
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeSerializable(date)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserStatus) return false

        if (status != other.status) return false
        if (date != other.date) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status?.hashCode() ?: 0
        result = 31 * result + (date?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UserStatus(status=$status, date=$date)"
    }
}
