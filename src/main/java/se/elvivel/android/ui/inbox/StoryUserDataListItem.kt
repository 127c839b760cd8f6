package se.elvivel.android.ui.inbox

import se.elvivel.android.repository.StoryUserData

/**
 * Null storyUserData marks an add-story row. Type selects the layout.
 */
data class StoryUserDataListItem(
    val storyUserData: StoryUserData?,
    val type: StoryUserDataListItemType,
    //Used to indicate which story user is currently being viewed
    val showAsSelected: Boolean,
)
