/*
 * Copies the id and receivedAt of a server message response into a SendMessageResponse builder,
 * then wraps the builder in a SendMessageResponse.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.SendMessageResponse
import se.elvivel.android.domain.api.ChannelMessageResponseApi

internal suspend fun sendRequestV2MessageResponse(sendMessageResponse: ChannelMessageResponseApi.MessageResponseApi) =
    SendMessageResponse(
        SendMessageResponse.SendMessageResponseBuilder().apply {
            id = sendMessageResponse.id
            receivedAt = sendMessageResponse.receivedAt
        }
    )
