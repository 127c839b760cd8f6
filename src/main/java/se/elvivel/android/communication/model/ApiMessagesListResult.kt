/*
 * Pairs parsed messages with the participants listed in the same response.
 */
package se.elvivel.android.communication.model

import se.elvivel.android.domain.api.ParticipantApi

data class ApiMessagesListResult(
    val apiListMessages: ApiListMessages,
    val members: List<ParticipantApi>
)
