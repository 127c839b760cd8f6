/*
 * Each value also serves as the RecyclerView view type that the stories adapter inflates for.
 */
package se.elvivel.android.ui.inbox

enum class StoryUserDataListItemType(val value: Int) {
    ADD_STORY(0),
    ADD_STORY_IN_VIEWER(1),
    USER_STORY(2),
    USER_STORY_IN_VIEWER(3)
}
