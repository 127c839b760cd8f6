/*
 * Groups one user's profile data with their stories. From these it derives whether all stories are
 * seen and a newest-first order.
 */
package se.elvivel.android.repository

import java.io.Serializable

data class StoryUserData(
    val storyUserId: String,
    val storyUsername: String,
    val storyUserImageUrl: String?,
    val userStories: List<Story>
) : Serializable {

    /**
     * True for an empty story list.
     */
    val allStoriesSeen: Boolean
        get() = userStories.all { it.isStorySeen }

    val sortedStories: List<Story>
        get() = userStories.sortedWith(StoryDescendingComparator())
}
