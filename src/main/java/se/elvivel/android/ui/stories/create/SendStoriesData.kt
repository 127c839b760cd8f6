/*
 * A Parcelable bundle pairing the chosen story visibility with a list of parcelable items.
 */
package se.elvivel.android.ui.stories.create

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class SendStoriesData(
    val storyVisibilitySelection: StoryVisibilitySelection,
    val items: List<Parcelable>,
) : Parcelable
