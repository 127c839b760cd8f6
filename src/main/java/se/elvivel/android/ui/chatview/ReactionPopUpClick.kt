/*
 * Sets the message's reaction to the string picked in the pop-up, through the reactions
 * repository.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message

internal suspend fun MessageActionViewModel.reactionPopUpClick(
    reaction: String,
    message: Message
) {

    reactionsRepository.changeReaction(
        newReaction = reaction,
        message = message
    )
}
