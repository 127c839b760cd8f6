/*
 * A plain value holder for one user's row in one chat; every field has a default, so it can be
 * built with no arguments.
 */
package se.elvivel.android.db.entity

data class TempTestBugUser(
    val userId: Long = 0,
    val userStId: String? = null,
    val chatId: Long =0,
    val phoneNr: String? = null,
    val chatNickname: String? = null,
    val userRemovedAt: Long = 0,
    val messageMode: Int =0,
    val isPendingToJoinChat: Boolean =false,
    val userType: Int =0
)
