/*
 * One viewer's view of a story; joinReactions concatenates all reaction strings with no separator,
 * giving an empty string when there are none.
 */
package se.elvivel.android.repository

import java.io.Serializable

data class OwnStoryViewsData(
    val viewerUserId: String,
    val viewerUserName: String,
    val viewerUserAvatarUrl: String?,
    val viewTimestampSeconds: Long,
    val reactionsUnicodesList: List<String>
) : Serializable {
    fun joinReactions() = reactionsUnicodesList.joinToString("")
}
