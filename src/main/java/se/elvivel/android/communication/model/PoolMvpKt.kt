/*
 * Classifies messages as polls when their trimmed, lowercased text starts with a poll prefix, and
 * checks lists that hold exactly one such message.
 */
@file:JvmName("PoolMvpKt")

package se.elvivel.android.communication.model

import org.koin.java.KoinJavaComponent
import se.elvivel.android.domain.message.Message
import se.elvivel.librarycurrentuser.CurrentUser

private val currentUser by KoinJavaComponent.inject<CurrentUser>(CurrentUser::class.java)

fun List<Message>.isSinglePollMessage() =
    size == 1 && first().isPollMessage()

fun Message.isPollMessage() =
    text?.trim()?.lowercase()?.startsWith("poll:") == true ||
            text?.trim()?.lowercase()?.startsWith("poling:") == true

/**
 * Also requires that single poll to be the user's own message.
 */
fun List<Message>.isSingleClosedPoll() =
    this.isSinglePollMessage() && first().isPollMessage() && first().isOwnMessage()
