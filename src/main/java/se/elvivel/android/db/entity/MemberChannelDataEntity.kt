/*
 * Room table with one row per member and channel pair, which is the composite primary key. The
 * boolean columns record that member's role and permissions in that channel.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity(
    primaryKeys = ["memberId", "channelId"]
)
data class MemberChannelDataEntity(
    val memberId: String,
    val channelId: String,
    val isOwner: Boolean,
    val isAdmin: Boolean,
    val permissionDeletePost: Boolean,
    val permissionManageAdmins: Boolean,
    val permissionManageChannelInfo: Boolean,
    val permissionWritePost: Boolean,
    val permissionDeleteComments: Boolean
)
