/*
 * Room-annotated member profile with value equality over its six fields; the phone number, its
 * masked form and both avatar links may be absent.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
class MemberEntity (
        val memberId: String,
        val memberName: String,
        val msisdn: Long?,
        val maskedMsisdn: String?,
        val avatarImageUrl: String?,
        val avatarThumbnailUrl: String?
) {

    override fun hashCode(): Int {
        var result = memberId.hashCode()
        result = 31 * result + memberName.hashCode()
        // Each nullable field contributes 0 when null. So a member lacking all four optional
        // values hashes from memberId and memberName alone, scaled by 31 to the fourth power.
        result = 31 * result + (msisdn?.hashCode() ?: 0)
        result = 31 * result + (maskedMsisdn?.hashCode() ?: 0)
        result = 31 * result + (avatarImageUrl?.hashCode() ?: 0)
        result = 31 * result + (avatarThumbnailUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MemberEntity(memberId=$memberId, memberName=$memberName, msisdn=$msisdn, maskedMsisdn=$maskedMsisdn, avatarImageUrl=$avatarImageUrl, avatarThumbnailUrl=$avatarThumbnailUrl)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MemberEntity) return false

        if (memberId != other.memberId) return false
        if (memberName != other.memberName) return false
        // msisdn is a boxed Long?, and == compares it by value, not by reference.
        if (msisdn != other.msisdn) return false
        if (maskedMsisdn != other.maskedMsisdn) return false
        if (avatarImageUrl != other.avatarImageUrl) return false
        if (avatarThumbnailUrl != other.avatarThumbnailUrl) return false

        return true
    }
}
