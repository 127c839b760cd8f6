/*
 * Room-annotated row of one member's role and permission flags in one channel, tied to a memberId
 * and a channelId. equals, hashCode and toString all cover the same nine constructor properties in
 * the same order. This keeps equal objects hashing alike and makes logs show every flag.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
class MemberChannelSettingsEntity(
        val memberId: String,
        val channelId: String,
        val isOwner: Boolean,
        val isAdmin: Boolean,
        val permissionDeletePost: Boolean,
        val permissionManageAdmins: Boolean,
        val permissionManageChannelInfo: Boolean,
        val permissionWritePost: Boolean,
        val permissionDeleteComments: Boolean
) {
        // Booleans hash as 1 or 0
        override fun hashCode(): Int {
                // Fields fold with multiplier 31 in declaration order. With the other fields
                // fixed, flipping permissionDeleteComments changes the hash by 1 and flipping
                // permissionWritePost changes it by 31. Earlier flags shift it by larger powers of
                // 31, which wrap on Int overflow.
                var result = memberId.hashCode()
                result = 31 * result + channelId.hashCode()
                result = 31 * result + (if (isOwner) 1 else 0)
                result = 31 * result + (if (isAdmin) 1 else 0)
                result = 31 * result + (if (permissionDeletePost) 1 else 0)
                result = 31 * result + (if (permissionManageAdmins) 1 else 0)
                result = 31 * result + (if (permissionManageChannelInfo) 1 else 0)
                result = 31 * result + (if (permissionWritePost) 1 else 0)
                result = 31 * result + (if (permissionDeleteComments) 1 else 0)
                return result
        }

        override fun toString(): String {
                return ("MemberChannelSettingsEntity(memberId=$memberId, channelId=$channelId, isOwner=$isOwner, isAdmin=$isAdmin, permissionDeletePost=$permissionDeletePost, permissionManageAdmins=$permissionManageAdmins, permissionManageChannelInfo=$permissionManageChannelInfo, permissionWritePost=$permissionWritePost, permissionDeleteComments=$permissionDeleteComments)")
        }

        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                // The is check accepts this type and any subclass, and every flag must match, not
                // only the two ids, for two settings to be equal.
                if (other !is MemberChannelSettingsEntity) return false

                if (memberId != other.memberId) return false
                if (channelId != other.channelId) return false
                if (isOwner != other.isOwner) return false
                if (isAdmin != other.isAdmin) return false
                if (permissionDeletePost != other.permissionDeletePost) return false
                if (permissionManageAdmins != other.permissionManageAdmins) return false
                if (permissionManageChannelInfo != other.permissionManageChannelInfo) return false
                if (permissionWritePost != other.permissionWritePost) return false
                if (permissionDeleteComments != other.permissionDeleteComments) return false

                return true
        }
}
