/*
 * Pairs the chosen story privacy with the contacts ticked as private viewers.
 */
package se.elvivel.android.ui.stories.create

import java.io.Serializable
import se.elvivel.android.domain.contact.Contact

data class StoryVisibilitySelection(
    val storyPrivacySelection: StoryPrivacy,
    val listSelectedPrivateViewers: List<Contact>,
) : Serializable
