/*
 * Acts on the main activity's launch intent when the signal fires. It first shows the inbox and
 * restores or parses shared content, then checks the intent's extras in a fixed order: channel
 * chat, plain chat, chat creation options, png request, community list, opening source, and chat
 * reminder. Each extra that is acted on is removed from the intent right after use, so a later
 * pass over the same intent does not act on it again. When the activity reports it was launched
 * from history, every step except the opening source is skipped.
 */
package se.elvivel.android.ui.main

import android.os.Bundle
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.marketing.MarketingChatType
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.common.AppShareIntents

/**
 * bundle is null on a fresh start; when it is non-null it must hold an AppShareIntents under
 * "state_sharing_data".
 */
class HandleLaunchIntentObserver(val activity: MainActivity, val bundle: Bundle?) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        activity.navigation.showInbox()

        // Restore the pending share data after recreation, otherwise parse it from the launch intent
        if (bundle != null) {
            val sharingData = bundle.getSerializable("state_sharing_data") as AppShareIntents
            activity.inboxViewModel.shareIntents = sharingData
            // Only restored data with content re-fires shareIntentParsed; empty data is stored
            // without notifying observers.
            if (sharingData.hasContent()) {
                activity.inboxViewModel.shareIntentParsed.postEvent(p1)
            }
        } else {
            activity.inboxViewModel.parseShareIntent(activity.intent)
        }

        val intent = activity.intent

        // A launch from history leaves these chat extras untouched, so they stay on the intent.
        if (!activity.isLaunchedFromHistory()) {
            intent.extras?.let {
                // The two-key case is tested first because a channel launch also carries
                // open_chat_id and would otherwise be taken for a plain chat.
                if (it.containsKey("open_chat_id") && it.containsKey("channel_id")) {
                    // channel_id must be a non-null string whenever the key is present, while
                    // post_id may be null.
                    val channelId = it.getString("channel_id")!!
                    val postId = it.getString("post_id")
                    val chatId = ChatID(it.getLong("open_chat_id"))
                    MainActivity.openChannelChat(activity, chatId, Message.ChannelData(channelId, postId))

                    // All three keys are removed so that a later pass over this intent does not
                    // reopen the channel chat.
                    intent.removeExtra("channel_id")
                    intent.removeExtra("post_id")
                    intent.removeExtra("open_chat_id")
                } else if (it.containsKey("open_chat_id")) {
                    val openChatId = ChatID(it.getLong("open_chat_id"))
                    MainActivity.openChat(activity, openChatId)
                    intent.removeExtra("open_chat_id")
                }
            }
        }

        val chatCreationIntent = activity.intent
        if (!activity.isLaunchedFromHistory()) {
            val extras = chatCreationIntent.extras
            if (extras != null && extras.containsKey("create_chat_options")) {
                // The value must be a ChatCreationOptions, and it is handed to the inbox view
                // model as an event rather than acted on here.
                val createChatOptions = extras.getSerializable("create_chat_options") as ChatCreationOptions

                activity.inboxViewModel.chatCreationEvent.postEvent(createChatOptions)
                chatCreationIntent.removeExtra("create_chat_options")
            }
        }

        val pngIntent = activity.intent
        if (!activity.isLaunchedFromHistory()) {
            val extras = pngIntent.extras
            if (extras != null && extras.containsKey("open_png")) {
                // Only the presence of the key matters; its value is never read.
                activity.inboxViewModel.openPngEvent.postUnitEvent()
                pngIntent.removeExtra("open_png")
            }
        }

        val communitiesIntent = activity.intent
        if (!activity.isLaunchedFromHistory()) {
            val extras = communitiesIntent.extras
            if (extras != null && extras.containsKey("open_community_list")) {
                // As with open_png, only the key's presence counts.
                activity.inboxViewModel.showCommunitiesPageEvent.postEmptyEvent()
                communitiesIntent.removeExtra("open_community_list")
            }
        }

        // The opening source is handled even when launched from history
        val sourceIntent = activity.intent
        val sourceExtras = sourceIntent.extras
        if (sourceExtras != null && sourceExtras.containsKey("opening_source")) {
            val marketingChatTag = sourceIntent.extras?.getString("marketing_chat_tag")
            // Without marketing_chat_tag the type stays null, and no chat is opened whatever the
            // source value is.
            val marketingChatType = if (marketingChatTag != null) {
                MarketingChatType.fromTag(marketingChatTag)
            } else {
                null
            }

            // Source 10 is a marketing notification: its chat is opened.
            if (sourceExtras.getInt("opening_source") == 10 && marketingChatType != null) {
                MainActivity.openChat(activity, marketingChatType.chatId)
            }
            // opening_source is removed for every value, not only 10, so an unmatched source is
            // also consumed once.
            sourceIntent.removeExtra("opening_source")
        }

        val reminderIntent = activity.intent
        if (!activity.isLaunchedFromHistory()) {
            val extras = reminderIntent.extras
            if (extras != null && extras.containsKey("open_chat_reminder")) {
                // Example: open_chat_reminder set to 42 opens chat 42 the same way a plain chat is
                // opened, and then the key is removed.
                val openChatId = ChatID(extras.getLong("open_chat_reminder"))
                MainActivity.openChat(activity, openChatId)
                reminderIntent.removeExtra("open_chat_reminder")
            }
        }
    }
}
