/*
 * Serves three callback interfaces from one object by casting owner per callback: location results
 * and mention queries need a ChatViewActivity, sticker clicks need an AddAttachmentOverlayDialog,
 * and any other owner throws ClassCastException. A returned location is sent into the current
 * chat, mention queries become filtered user suggestions, and stickers are forwarded to the
 * dialog's listener.
 */
package se.elvivel.android.ui.chatview

import androidx.activity.result.ActivityResultCallback
import com.linkedin.android.spyglass.suggestions.SuggestionsResult
import com.linkedin.android.spyglass.tokenization.QueryToken
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.Sticker
import se.elvivel.android.domain.attachments.LocationAttachment
import se.elvivel.android.ui.chatview.composemessage.InputMessageView
import se.elvivel.android.ui.chatview.composemessage.StickerPackViewPagerAdapter

class ChatViewCallbacks(val owner: Any): ActivityResultCallback<Any?>, QueryTokenReceiver, StickerPackViewPagerAdapter.StickerClickListener {
    override fun onActivityResult(result: Any?) {
        with(owner as ChatViewActivity) {
            // A null result sends nothing and leaves the preview as it is.
            val locationData = result as LocationAttachment.LocationData?
            if (locationData != null) {
                with(chatViewModel) {
                    // The reply target is read from messagePreview here, so the preview must stay
                    // until this call has run.
                    messagesModule.sendAttachment(
                        chatID,
                        LocationAttachment(locationData),
                        messagePreview.replyTo,
                        chatViewType.getChannelData()
                    )
                    // Then clear the preview
                    clearPreview(false)
                }
            }
        }
    }

    /**
     * Every path returns the single bucket name "mention"; when suggestions are allowed, they
     * reach the UI only through the callback.
     */
    override fun onQueryReceived(queryToken: QueryToken): List<String> {
        with(owner as ChatViewActivity) activity@{
            with(chatViewModel) {
                val callback = MentionSuggestionsAction(this@activity)

                if (!featureGate.isFeatureEnabled(RemoteConfigSupertextBackend.ENABLE_USER_MENTIONS)) {
                    // Return if mentions are not enabled
                    return listOf("mention")
                }

                // A null currentChat passes the three chat checks, so suggestions are still built,
                // though from no users.
                if (currentChat?.isAiBusiness == true || currentChat?.isFirstTimeChat == true || chatViewType is ChatViewModel.ChatViewType.ChannelView ||
                    (currentChat?.isPrivate == true)) {
                    // No mention suggestions for these chats or in a channel view
                    return listOf("mention")
                }

                // Matches substrings of usersNotCurrent display names, ignoring case: keywords
                // "an" keep "Anna" and "Dan", empty keywords keep everyone, and a missing chat or
                // user list gives an empty result.
                fun getSuggestions(token: QueryToken): SuggestionsResult {
                    currentChat?.users?.usersNotCurrent?.filter {
                        it.getDisplayName().lowercase().contains(token.keywords.lowercase())
                    }?.let {
                        return SuggestionsResult(
                            token,
                            it.map { user ->
                                InputMessageView.UserMentionable(user)
                            }
                        )
                    }

                    return SuggestionsResult(token, emptyList())
                }

                val result = getSuggestions(queryToken)
                callback(result, "mention")
                return listOf("mention")
            }
        }
    }

    override fun onStickerClick(sticker: Sticker) {
        with(owner as AddAttachmentOverlayDialog) {
            actionsListener.onStickerSelected(sticker)
        }
    }

}
