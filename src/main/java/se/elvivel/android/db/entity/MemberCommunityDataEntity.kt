/*
 * Room-annotated row of one member's role and permission flags in one community, tied to a
 * memberId and a communityId. equals, hashCode and toString cover the same ten constructor
 * properties in the same order. So records that compare equal always hash alike, and a change to
 * any single flag makes two records unequal.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
class MemberCommunityDataEntity(
        val memberId: String,
        val communityId: String,
        val isOwner: Boolean,
        val isAdmin: Boolean,
        val permissionDeleteAnnouncement: Boolean,
        val permissionManageAdmins: Boolean,
        val permissionManageCommunityInfo: Boolean,
        val permissionPostAnnouncement: Boolean,
        val permissionDeleteComments: Boolean,
        val permissionManageChannels: Boolean
) {
        // Booleans hash as 1 or 0
        override fun hashCode(): Int {
                // Fields fold with multiplier 31 in declaration order. With the other fields
                // fixed, flipping permissionManageChannels shifts the hash by 1,
                // permissionDeleteComments by 31 and permissionPostAnnouncement by 961. The
                // earlier ids and flags are scaled by higher powers of 31, which wrap on Int
                // overflow.
                var result = memberId.hashCode()
                result = 31 * result + communityId.hashCode()
                result = 31 * result + (if (isOwner) 1 else 0)
                result = 31 * result + (if (isAdmin) 1 else 0)
                result = 31 * result + (if (permissionDeleteAnnouncement) 1 else 0)
                result = 31 * result + (if (permissionManageAdmins) 1 else 0)
                result = 31 * result + (if (permissionManageCommunityInfo) 1 else 0)
                result = 31 * result + (if (permissionPostAnnouncement) 1 else 0)
                result = 31 * result + (if (permissionDeleteComments) 1 else 0)
                result = 31 * result + (if (permissionManageChannels) 1 else 0)
                return result
        }

        override fun toString(): String {
                return ("MemberCommunityDataEntity(memberId=$memberId, communityId=$communityId, isOwner=$isOwner, isAdmin=$isAdmin, permissionDeleteAnnouncement=$permissionDeleteAnnouncement, permissionManageAdmins=$permissionManageAdmins, permissionManageCommunityInfo=$permissionManageCommunityInfo, permissionPostAnnouncement=$permissionPostAnnouncement, permissionDeleteComments=$permissionDeleteComments, permissionManageChannels=$permissionManageChannels)")
        }

        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                // After the identity shortcut and the is check, comparison walks through each of
                // the ten fields in turn and returns false at the first mismatch.
                if (other !is MemberCommunityDataEntity) return false

                if (memberId != other.memberId) return false
                if (communityId != other.communityId) return false
                if (isOwner != other.isOwner) return false
                if (isAdmin != other.isAdmin) return false
                if (permissionDeleteAnnouncement != other.permissionDeleteAnnouncement) return false
                if (permissionManageAdmins != other.permissionManageAdmins) return false
                if (permissionManageCommunityInfo != other.permissionManageCommunityInfo) return false
                if (permissionPostAnnouncement != other.permissionPostAnnouncement) return false
                if (permissionDeleteComments != other.permissionDeleteComments) return false
                if (permissionManageChannels != other.permissionManageChannels) return false

                return true
        }
}
