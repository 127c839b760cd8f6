/*
 * Sets the message's reaction to the unicode of the tapped reaction, through the reactions
 * repository.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.ReactionUsers

internal suspend fun MessageActionViewModel.reactionClick(
    reactionUsers: ReactionUsers,
    message: Message
) {

    reactionsRepository.changeReaction(
        newReaction = reactionUsers.unicode,
        message = message
    )
}
