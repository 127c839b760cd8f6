@file:JvmName("StoriesHorizontalListAdapterKt")

package se.elvivel.android.ui.inbox

import se.elvivel.android.repository.StoryUserData
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Wraps each story user in a list item, marking the one currently in view as selected,
 * and puts an add-story item first in the list.
 */
fun List<StoryUserData>.createListItems(
    currentUser: CurrentUser,
    forViewer: Boolean,
    userIdOfStoryInView: String?,
): ArrayList<StoryUserDataListItem> {
    // An empty input still yields a single add-story item.
    val listItems: ArrayList<StoryUserDataListItem> = arrayListOf()
    val storyUserDataListItems =
        this.map {
            // showAsSelected is true only where the id equals userIdOfStoryInView.
            StoryUserDataListItem(it, if (forViewer) StoryUserDataListItemType.USER_STORY_IN_VIEWER else StoryUserDataListItemType.USER_STORY, userIdOfStoryInView == it.storyUserId)
        }

    listItems.addAll(storyUserDataListItems)
    // Index 0, so story rows start at position 1.
    listItems.add(
        0,
        StoryUserDataListItem(
            null,
            if (forViewer) StoryUserDataListItemType.ADD_STORY_IN_VIEWER else StoryUserDataListItemType.ADD_STORY,
            false)
    )

    return listItems
}
