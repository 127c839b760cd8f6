/*
 * Builds and binds chat message rows drawn as bubbles. The companion's create maps a message's
 * attachment type, ownership, parent message and emoji-only text to a numeric MessageRowType, then
 * to the matching bubble subclass. The instance methods are shared bind helpers that those
 * subclasses call for text, links, mentions, images, albums, files, audio, reactions, replies and
 * header info. Row state from MessageRow, such as showDivider, isPinned and isHeaderShown, decides
 * clickability, padding and which views appear. Auto-download settings and network state, read
 * once per row through lazy properties, decide whether full images skip the memory cache and
 * whether videos are queued for caching.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import android.content.Context
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.google.android.material.imageview.ShapeableImageView
import com.linkedin.android.spyglass.mentions.MentionSpanConfig
import java.util.Locale
import org.joda.time.DateTime
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.dpToPx
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.isEmojiOnly
import se.elvivel.android.communication.FileToCache
import se.elvivel.android.communication.connectivity.base.ConnectivityProvider
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.attachments.AttachmentThumbnail
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.attachments.AudioAttachment
import se.elvivel.android.domain.attachments.DocumentAttachment
import se.elvivel.android.domain.attachments.EventType
import se.elvivel.android.domain.attachments.StickerAttachment
import se.elvivel.android.domain.attachments.VCardAttachment
import se.elvivel.android.domain.attachments.VideoAttachment
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.getChatIconRes
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageChannel
import se.elvivel.android.domain.user.User
import se.elvivel.android.file.SupertextDownloadManager
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.AutoDownloadOption
import se.elvivel.android.repository.Mention
import se.elvivel.android.repository.MentionsRepository
import se.elvivel.android.ui.chatview.composemessage.InputMessageView
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleAudioReceived
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleAudioSent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleBigEmojiReceived
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleBigEmojiSent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleEvent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleFileReceived
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleFileSent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleImageReceived
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleImageSent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleLocationReceived
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleLocationSent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleNewContactEvent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleStickerReceived
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleStickerSent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleStoryReplyReceived
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleStoryReplySent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleTextReceived
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleTextSent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleTextUrlBigReceived
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleTextUrlBigSent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleTextUrlReceived
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleTextUrlSent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleUnknown
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleVideoReceived
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleVideoSent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleYoReceived
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleYoSent
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.RowMessageViewHolderBase
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.RowMessageViewHolderStubReceived
import se.elvivel.android.ui.chatview.views.AttachmentAudioDetailsView
import se.elvivel.android.ui.chatview.views.ChatCircleProgressView
import se.elvivel.android.ui.chatview.views.FileIconView
import se.elvivel.android.ui.chatview.views.GroupedMediaThumbnailGridView
import se.elvivel.android.ui.chatview.views.LeaveCommentView
import se.elvivel.android.ui.chatview.views.MessageDetailsView
import se.elvivel.android.ui.chatview.views.ReplyView
import se.elvivel.android.ui.chatview.views.TextMessageDataView
import se.elvivel.android.ui.chatview.views.TextMessageTextView
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.ui.favorite.MessageHeaderInfoView
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.ScreenSize
import se.elvivel.android.util.Size
import se.elvivel.android.util.extensions.formatFileSize
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.android.util.views.ReactionsLayout

/**
 * Base for every bubble row. VH is the view holder type that the subclass binds. message and
 * messageRowType are final overrides, so the values passed in by create stay fixed for the life of
 * the row.
 */
abstract class MessageRowChatBubble<VH : RowMessageViewHolderBase>(
    val onRowActionListener: OnRowActionListener,
    final override val messageRowType: MessageRowType,
    final override val message: Message,
    val chatData: Chat,
    val context: Context
) : MessageRow<VH>(messageRowType, message, chatData) {

    /**
     * Sender of the message, found by user id among the chat's users. It is null when the id is
     * not among them; then bindAvatar shows the default chat icon, bindSenderInfo shows the
     * unknown label and the blocked tag stays hidden.
     */
    val user: User? = chatData.users.getUserById(message.userId)
    /**
     * Services come from Koin through its inject delegate, so each one is resolved on first access
     * rather than when the row is built.
     */
    val featureGate: FeatureGate by KoinJavaComponent.inject<FeatureGate>(FeatureGate::class.java)
    val connectivityWatcher: ConnectivityWatcher by KoinJavaComponent.inject<ConnectivityWatcher>(ConnectivityWatcher::class.java)
    val appSettingsManager: AppSettingsManager by KoinJavaComponent.inject<AppSettingsManager>(AppSettingsManager::class.java)
    val downloadManager: SupertextDownloadManager by KoinJavaComponent.inject<SupertextDownloadManager>(SupertextDownloadManager::class.java)
    /**
     * Decided on first read and then kept for this row. It is true for the mobile data and Wi-Fi
     * setting, and true for the Wi-Fi setting only while the current network state is a connected
     * state on Wi-Fi. It is false for any other setting or state. bindAttachmentImage uses it so
     * that a false value makes the full image request skip the memory cache, and bindAlbum passes
     * it to each media cell.
     */
    val loadFullImage: Boolean by lazy {
        when (appSettingsManager.autoDownloadImage) {
            AutoDownloadOption.MOBILE_DATA_WIFI -> true
            AutoDownloadOption.WIFI -> connectivityWatcher.networkState.takeIf { it is ConnectivityProvider.NetworkState.ConnectedState }?.let {
                (it as ConnectivityProvider.NetworkState.ConnectedState).wifi
            } ?: false
            else -> false
        }
    }
    /**
     * Same rule as loadFullImage, applied to the video auto-download setting. When it is false,
     * cacheVideos queues nothing.
     */
    val loadVideo: Boolean by lazy {
        when (appSettingsManager.autoDownloadVideo) {
            AutoDownloadOption.MOBILE_DATA_WIFI -> true
            AutoDownloadOption.WIFI -> connectivityWatcher.networkState.takeIf { it is ConnectivityProvider.NetworkState.ConnectedState }?.let {
                (it as ConnectivityProvider.NetworkState.ConnectedState).wifi
            } ?: false
            else -> false
        }
    }
    /**
     * Corner radii in pixels, read from dimension resources on first use. createImageRequest and
     * the link and story previews choose between the two for each corner.
     */
    val imageRadius: Float by lazy { context.resources.getDimension(R.dimen.chat_image_radius) }
    val imageRadiusSmall: Float by lazy { context.resources.getDimension(R.dimen.chat_image_radius_small) }

    /**
     * Calculates the desired image size for an image with the specified width and height, so that
     * the image fits on the screen.
     *
     * @param forTextMessage   whether the image is sent with a long text
     * @param originalSize     the size of the image to display
     * @return the suggested size of the image
     */
    fun calculateImageSize(forTextMessage: Boolean, originalSize: Size?): Size {
        // A missing size, or a zero or negative width or height, gives a square of the default
        // chat image dimension. This also stops the width from being a zero divisor in the
        // proportional heights below.
        val imageSizeAvaliable = originalSize != null && originalSize.width > 0 && originalSize.height > 0
        if (!imageSizeAvaliable) {
            val defaultImageSize = context.resources.getDimensionPixelSize(R.dimen.default_chat_image_size)
            return Size(defaultImageSize, defaultImageSize)
        }

        // The fractions below are of the screen width in pixels, as reported by ScreenSize.
        val screenSize = ScreenSize.getInstance(context)
        var targetWidthFraction = 0.75 // 75% screen width in portrait

        if (originalSize!!.height > originalSize.width) {
            // Image is in portrait
            targetWidthFraction = when {
                // Portrait images take half the screen width with text in landscape, 0.3 without
                // text in landscape, half without text in portrait, and keep 0.75 with text in
                // portrait.
                screenSize.isLandscape() && forTextMessage -> 0.5
                screenSize.isLandscape() -> 0.3
                !forTextMessage -> 0.5
                else -> targetWidthFraction
            }

            // width and height
            val targetWidth = (screenSize.width * targetWidthFraction).toInt()
            // The height is capped at a multiple of the width, 1.2 with text and 1.6 without, so
            // tall images are not shown at their full proportional height.
            val scaleFactor = if (forTextMessage) 1.2 else 1.6
            // Example without text on a 1080 px portrait screen for a 600 x 1200 image: the width
            // is 540, the proportional height is 1200 * 540 / 600 = 1080 and the cap is 540 * 1.6
            // = 864, so the result is 540 x 864.
            val targetHeight = Math.min(
                originalSize.height * targetWidth / originalSize.width,
                (targetWidth * scaleFactor).toInt()
            )

            return Size(targetWidth, targetHeight)
        } else {
            // Image is in landscape
            if (chatData.isBroadcast && !message.sourceIdAlias.isNotNullOrBlank()) {
                // Broadcast chats whose message has a null or blank sourceIdAlias widen landscape
                // images to 85% of the screen width. A landscape screen then overrides any
                // fraction with half the width.
                targetWidthFraction = 0.85
            }
            if (screenSize.isLandscape()) {
                targetWidthFraction = 0.5
            }

            val targetWidth = (screenSize.width * targetWidthFraction).toInt()
            // The height keeps the aspect ratio using integer division, which truncates. For a
            // 1200 x 700 image and a target width of 810 (0.75 of 1080), it is 700 * 810 / 1200 =
            // 472.
            val targetHeight = originalSize.height * targetWidth / originalSize.width

            return Size(targetWidth, targetHeight)
        }
    }

    /**
     * The text area is shown only when hasMessageText reports text, and is gone otherwise. A null
     * view is ignored.
     */
    fun updateMessageVisibility(textMessageDataView: TextMessageDataView?) {
        textMessageDataView?.visibility = if (hasMessageText()) View.VISIBLE else View.GONE
    }

    /**
     * While the row shows its divider, the view is set non-clickable and its listener is removed.
     * Otherwise a tap goes to a MessageDetailsToggleClickListener that holds this row and the
     * given details view, which may be null.
     */
    fun bindClickableView(view: View?, view1: MessageDetailsView?) {
        view?.isClickable = !showDivider
        if (showDivider) {
            view?.setOnClickListener(null)
        } else {
            view?.setOnClickListener(MessageDetailsToggleClickListener(this, view1, 1))
        }
    }

    /**
     * Same divider rule as bindClickableView, except that a tap is handled by a
     * MessageRowActionClickListener for this row instead of the details toggle.
     */
    fun bindProgressView(view: ChatCircleProgressView) {
        view.isClickable = !showDivider
        if (showDivider) {
            view.setOnClickListener(null)
        } else {
            view.setOnClickListener(MessageRowActionClickListener(this, 2))
        }
    }

    /**
     * Audio seek bar events are forwarded through MessageRowChatBubbleSeekBarListener to the row's
     * action listener.
     */
    fun setSeekBarChangeListener(seekBar: SeekBar) {
        seekBar.setOnSeekBarChangeListener(MessageRowChatBubbleSeekBarListener(this))
    }

    /**
     * File icon taps and long presses go through MessageRowChatBubbleFileIconClickListener, which
     * ignores them while the divider is shown.
     */
    fun setFileIconClickListener(fileIcon: FileIconView) {
        fileIcon.fileIconClickListener = MessageRowChatBubbleFileIconClickListener(this)
    }

    /**
     * A reply (parent message) row gets a 5dp gap below the bubble for the bottom stub; any other
     * row gets none, so a recycled view does not keep the gap.
     */
    fun ConstraintLayout.addBottomStubMarginIfNeeded(needed: Boolean) {
        // Layouts without a bottom_stub view are left untouched. Assigning the params back makes
        // the stub request a new layout with the new margin.
        val bottomStub = findViewById<View>(R.id.bottom_stub) ?: return
        val params = bottomStub.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = if (needed) 5.dpToPx(context) else 0
        bottomStub.layoutParams = params
    }

    /**
     * Group variant of bindClickableView for containers. Here the details view is required, not
     * nullable, and is handed to the toggle listener.
     */
    fun bindClickableGroup(view: ViewGroup?, messageDetailsView: MessageDetailsView) {
        view?.isClickable = !showDivider
        if (showDivider) {
            view?.setOnClickListener(null)
        } else {
            view?.setOnClickListener(MessageDetailsToggleClickListener(this, messageDetailsView, 0))
        }
    }

    fun applyPadding(container: ViewGroup?) {
        // Top and bottom padding in dp is 15 for pinned or header rows, 1 for the first row of a
        // group and 5 otherwise. The pinned and header check comes first, so a pinned first row
        // gets 15.
        val packageOffset = if (isPinned || isHeaderShown)
            15
        else if (isFirstInGroup)
            1
        else
            5

        val horizontalPadding = packageOffset.dpToPx(context)
        val verticalPadding = packageOffset.dpToPx(context)

        // Side padding is kept from the container. The same value goes to top and bottom, and
        // dpToPx has already scaled it to pixels for the screen density.
        container?.setPadding(
            container.paddingLeft,
            horizontalPadding,
            container.paddingRight,
            verticalPadding
        )
    }

    /**
     * Caps the bubble width at 350dp on landscape screens or tablets. Otherwise, on a 1080 px wide
     * screen, the cap is 918 px for broadcast rows with no sourceIdAlias and 810 px for group,
     * private, AI business, broadcast marketing or action text v3 chats or any message with a
     * sourceIdAlias. Every other chat gets 864 px. Subclasses may override this.
     */
    open fun setMaxWidth(layout: ConstraintLayout?) {
        var maxChatWidth: Int
        val metrics = ScreenSize.getInstance(context)
        if (metrics.isLandscape() || metrics.isTablet) {
            maxChatWidth = 350.dpToPx(context)
        } else {
            maxChatWidth = when {
                chatData.isBroadcast && !message.sourceIdAlias.isNotNullOrBlank() -> (metrics.width * 0.85).toInt()
                chatData.isGroupOrPrivate || chatData.isAiBusiness || chatData.isBroadcastMarketing || message.sourceIdAlias.isNotNullOrBlank() || chatData.isActionTextMessageV3 -> (metrics.width * 0.75).toInt()
                else -> (metrics.width * 0.8).toInt()
            }
        }
        if (layout != null) {
            // The layout must sit in a ConstraintLayout, because the cast throws otherwise. Only
            // the match-constraint max width changes, and with a null layout the width is worked
            // out but not applied.
            val layoutParamsContainer = layout.layoutParams as ConstraintLayout.LayoutParams
            layoutParamsContainer.matchConstraintMaxWidth = maxChatWidth
            layout.layoutParams = layoutParamsContainer
        }
    }

    /**
     * Change value of "Max Width" attribute in Vertical Chain Layout with id = "content_holder"
     */
    fun updateLayoutConstraints(layout: ConstraintLayout, isMessageWithImage: Boolean) {
        // The max width is 250dp on landscape screens and tablets, and half the screen width
        // otherwise, such as 540 px on a 1080 px screen.
        val rb = ScreenSize.getInstance(context)
        val max = if (rb.isLandscape() || rb.isTablet) 250.dpToPx(context) else (rb.width * 0.5).toInt()
        // Update Vertical Chain Layout's max width constraint
        val set = ConstraintSet()
        // The constraints are copied from the layout, edited, and written back by applyTo. Editing
        // the set alone does not change the views.
        set.clone(layout)
        set.getConstraint(R.id.content_holder).layout.widthMax = if (isMessageWithImage) ConstraintSet.MATCH_CONSTRAINT_SPREAD else max
        set.applyTo(layout)
    }

    /**
     * The view starts hidden and is given this message's id before any later use.
     */
    fun initProgressView(view: ChatCircleProgressView) {
        view.visibility = View.GONE
        view.setMessageId(message.messageIds.id)
    }

    fun showTextMessageInView(textMessageTextView: TextMessageTextView?) {
        val message = message
        val chat = chat
        // Kotlin evaluates && before ||. Links are therefore live either for a non-null chat that
        // is not a first-time chat and is not broadcast marketing with the comments dirty filter
        // on, or for any message with a non-blank sourceIdAlias.
        val isAutolinkEnabled = chat != null && !chat.isFirstTimeChat &&
                (!chat.isBroadcastMarketing || !featureGate.isCommentsDirtyFilterEnabled) ||
                message.sourceIdAlias.isNotNullOrBlank()
        val messageText = message.messageText
        if (messageText != null && textMessageTextView != null) {
            val isOwnMessage = message.isOwnMessage()
            // The raw message text becomes an editable with mention ranges. Those ranges get spans
            // below only when links are enabled.
            val messageTextData = MentionsRepository.toMentionTextData(messageText)
            var text: Spannable = messageTextData.mentionEditable
            textMessageTextView.text = text
            // The text is read back from the view because a TextView can keep its own Spannable
            // copy, including any URLSpans added by its autoLink mask. Spans are then set on that
            // copy, so the view keeps them.
            val shownText = textMessageTextView.text
            if (shownText is Spannable) {
                text = shownText
            }
            if (isAutolinkEnabled) {
                // LinkMovementMethod is needed for clickable spans to receive taps.
                textMessageTextView.movementMethod = LinkMovementMethod.getInstance()
                // Each URLSpan found is covered, over the same start and end, by a
                // TextMessageTextViewClickSpan that carries its URL. The URLSpan itself stays on
                // the text.
                for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
                    text.setSpan(
                        TextMessageTextViewClickSpan(span.url, object : OnTextMessageAutolinkClickListener {
                            // Each kind of link opens through the row's link handler, as its scheme.
                            override fun onUrlClick(url: String) {
                                onRowActionListener.onMessageLinkClick(message, url)
                            }

                            override fun onEmailClick(text: String) {
                                onRowActionListener.onMessageLinkClick(message, "mailto:$text")
                            }

                            override fun onPhoneClick(webLink: String) {
                                onRowActionListener.onMessageLinkClick(message, "tel:$webLink")
                            }
                        }),
                        text.getSpanStart(span),
                        text.getSpanEnd(span),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }

                // Each mention range gets a NavigationMentionSpan for its user. Every one of these
                // spans uses the chat id of the first mention in the message text, and its text
                // color depends on whether the message is the user's own.
                for (indexRangeWithUser in messageTextData.mentionIndexes) {
                    text.setSpan(
                        NavigationMentionSpan(
                            InputMessageView.UserMentionable(indexRangeWithUser.user),
                            (messageText.mentions[0] as Mention).chatID,
                            MentionSpanConfig.Builder().apply {
                                val mentionColor = ContextCompat.getColor(
                                    textMessageTextView.context,
                                    if (isOwnMessage) R.color.chat_message_links else R.color.chat_received_message_links
                                )
                                if (mentionColor != -1) {
                                    setMentionTextColor(mentionColor)
                                }
                            }.build()
                        ),
                        indexRangeWithUser.start,
                        indexRangeWithUser.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                textMessageTextView.text = text
            } else {
                // Without links, an autoLinkMask of 0 stops the view from linking the text itself.
                // Every span, mentions included, is removed from a copy of the text.
                textMessageTextView.autoLinkMask = 0
                val cleanSpannable = SpannableStringBuilder(text)

                val spans = cleanSpannable.getSpans(0, cleanSpannable.length, Any::class.java)
                for (span in spans) {
                    cleanSpannable.removeSpan(span)
                }

                // The whole text is then covered by a single URLSpanNoUnderline whose URL is the
                // text itself, with no span flags.
                cleanSpannable.setSpan(URLSpanNoUnderline(text.toString()), 0, text.length, 0)
                textMessageTextView.text = cleanSpannable
            }
        }
    }

    fun setVisibilityFromMessage(vararg views: View?) {
        // These views are visible only while message.isNotSent is true, and gone otherwise. Null
        // entries are skipped.
        val visibility = message.isNotSent
        for (view in views) {
            if (view != null) {
                view.setVisibleOrGone(visibility)
            }
        }
    }

    fun setViewsAlpha(vararg views: View?) {
        // Rows whose message is sending or not sent are drawn at 60% opacity. The else branch
        // resets alpha to full, so a reused view does not stay faded.
        if (message.isSending || message.isNotSent) {
            for (view in views) {
                if (view != null) {
                    view.alpha = 0.6f
                }
            }
        } else {
            for (view in views) {
                if (view != null) {
                    view.alpha = 1f
                }
            }
        }
    }

    /**
     * Display the user's avatar for the message's row
     *
     * By loading the thumbnail of the user avatar,
     * otherwise a letters avatar or the default avatar
     */
    fun bindAvatar(view: SupertextAvatarView) {
        // The fallbacks run in this order: the user's image thumbnail, then a letters avatar built
        // from the user id and display name, then the icon from getChatIconRes for an unknown
        // sender. The story flag is set only for a known user.
        if (user != null) {
            if (user.hasImage()) {
                view.loadAvatarByChatType(context, 0, user.image!!.getThumbnailUrl())
            } else {
                view.setLettersAvatarData(user.userId, user.getDisplayName())
            }
            view.setWithStory(user.hasActiveStories())
        } else {
            view.setImageResource(getChatIconRes(0))
        }
    }

    fun bindSenderInfo(rvh: RowMessageViewHolderStubReceived) {
        val tvfLabel = rvh.senderName
        val tvfAvatar = rvh.avatar
        val tvfTime = rvh.avatarPlaceholder
        val chat = chatData
        // All three flags share one set of chat kinds: broadcast marketing, group or private, AI
        // business, type 8 and action text v3. The avatar also needs the row to be visible. The
        // label is also shown to admins of broadcast chats, and the time placeholder is hidden
        // while the row is selected.
        val showBubbleSentAvatar = (chat.isBroadcastMarketing || chat.isGroupOrPrivate || chat.isAiBusiness || chat.type == 8 || chat.isActionTextMessageV3) && isVisible
        val showBubbleSentLabel = (chat.isAdmin && chat.isBroadcast) || ((chat.isBroadcastMarketing || chat.isGroupOrPrivate || chat.isAiBusiness || chat.type == 8 || chat.isActionTextMessageV3) && this.isVisible)
        val isVisibleTime = (chat.isBroadcastMarketing || chat.isGroupOrPrivate || chat.isAiBusiness || chat.type == 8 || chat.isActionTextMessageV3) && !this.isSelected
        tvfLabel.visibility = if (showBubbleSentLabel) View.VISIBLE else View.GONE
        tvfTime.visibility = if (isVisibleTime) View.VISIBLE else View.GONE
        tvfAvatar.visibility = if (showBubbleSentAvatar) View.VISIBLE else View.GONE
        tvfAvatar.hideAvatar(!showBubbleSentAvatar)
        // The avatar accepts taps only when it is shown.
        tvfAvatar.setOnClickListener(if (showBubbleSentAvatar) MessageRowActionClickListener(this, 0) else null)
        tvfAvatar.setSMS(message.channel == MessageChannel.Sms)
        // When neither the avatar nor the label is shown, the image and name are cleared, so a
        // reused view holder shows nothing stale.
        if (!showBubbleSentAvatar && !showBubbleSentLabel) {
            tvfAvatar.avatarView.setImageDrawable(null)
            tvfLabel.text = null
        } else {
            if (showBubbleSentAvatar) {
                bindAvatar(tvfAvatar)
            }
            // sender name
            if (showBubbleSentLabel) {
                val userName: String
                if (user != null && user.hasLastSeen()) {
                    userName = context.getString(R.string.last_seen)
                } else {
                    // A null sender or a blank display name falls back to the unknown string.
                    if (user?.getDisplayName().isNotNullOrBlank()) {
                        userName = user!!.getDisplayName()
                    } else {
                        userName = context.getString(R.string.unknown)
                    }
                }
                tvfLabel.text = userName
            }
        }
    }

    fun bindLinkPreview(
        linkTitle: AppCompatTextView,
        linkDescription: AppCompatTextView,
        linkImage: AppCompatImageView,
        linkIcon: AppCompatImageView
    ) {
        val message = message

        // The title and the description are each shown only when non-blank. Their text is set
        // either way, so an empty preview leaves both gone.
        val linkAttachment = message.asLink()
        linkTitle.setVisibleOrGone(linkAttachment.getTitle().isNotNullOrBlank())
        linkDescription.setVisibleOrGone(linkAttachment.getDescription().isNotNullOrBlank())

        linkTitle.text = linkAttachment.getTitle()
        linkDescription.text = linkAttachment.getDescription()

        linkImage.setVisibleOrGone(linkAttachment.hasImage())
        if (linkAttachment.hasImage()) {
            SupertextImageRequest.fromContext(context, linkAttachment.image!!.imageUrl)
                .apply {
                    this.options.centerCrop = true
                    // Only the first corner radius is set, and only for the user's own messages.
                    // Received previews have square corners.
                    setRoundedCorners(if (message.isOwnMessage()) imageRadius else 0F, 0F, 0F, 0F)
                    loadIntoView(linkImage)
                }
        }
        val linkPreviewLayoutParams = linkIcon.layoutParams as ConstraintLayout.LayoutParams
        // The icon sits 16dp from its left edge when the preview is media but has no image, and
        // 8dp otherwise. It is visible only for media previews.
        linkPreviewLayoutParams.leftMargin = if (linkAttachment.previewType?.isMedia == true && !linkAttachment.hasImage())
            16.dpToPx(context)
        else
            8.dpToPx(context)
        linkIcon.layoutParams = linkPreviewLayoutParams
        linkIcon.setVisibleOrGone(linkAttachment.previewType?.isMedia == true)
    }

    fun bindLinkPreviewWithImage(
        linkTitle: AppCompatTextView,
        linkDescription: AppCompatTextView,
        linkImage: AppCompatImageView,
        linkContainer: ConstraintLayout,
        linkIcon: AppCompatImageView
    ) {
        val message = message

        val linkAttachment = message.asLink()
        linkTitle.setVisibleOrGone(linkAttachment.getTitle().isNotNullOrBlank())
        linkDescription.setVisibleOrGone(linkAttachment.getDescription().isNotNullOrBlank())

        linkTitle.text = linkAttachment.getTitle()
        linkDescription.text = linkAttachment.getDescription()

        // The image size comes from the link image metadata and goes through calculateImageSize
        // without text mode. Without an image the size is null and the default square is used.
        val originalImageSize = if (linkAttachment.hasImage()) Size(linkAttachment.image?.size!!.width, linkAttachment.image?.size!!.height) else null
        val targetSize = calculateImageSize(false, originalImageSize)
        linkImage.layoutParams.width = targetSize.width
        linkImage.layoutParams.height = targetSize.height
        // The container takes the same width as the image, and its height is left to the layout.
        linkContainer.layoutParams.width = targetSize.width

        linkImage.setVisibleOrGone(linkAttachment.hasImage())
        if (linkAttachment.hasImage()) {
            SupertextImageRequest.fromContext(context, linkAttachment.image!!.imageUrl)
                .apply {
                    this.options.centerCrop = true
                    // The first corner uses the larger radius only for own messages outside
                    // broadcast chats. All other corners use the small radius.
                    setRoundedCorners(
                        if (message.isOwnMessage() && !chatData.isBroadcast) imageRadius else imageRadiusSmall,
                        imageRadiusSmall,
                        imageRadiusSmall,
                        imageRadiusSmall
                    )
                    loadIntoView(linkImage)
                }
        }
        linkIcon.setVisibleOrGone(linkAttachment.previewType?.isMedia == true)
    }

    fun bindAlbum(
        messages: ListMessages,
        album: GroupedMediaThumbnailGridView
    ) {
        val loadFullImage = loadFullImage
        val list = messages.messages
        // An album needs at least two messages. Fewer throws IllegalStateException.
        if (list.size < 2) {
            throw IllegalStateException("Minimum 2 messages, ${list.size} given")
        }

        val hasNoFlaggedMessages = messages.hasNoFlaggedMessages()

        // Recreate layout if the number of images changed
        if (list.size != album.unusedIndex) {
            val albumSize = list.size
            val container = album.albumCellContainer
            container.removeAllViews()
            val inflater = album.context
            // Two, three and four items each have their own layout. Any larger count shares the
            // five-plus layout.
            when (albumSize) {
                2 -> View.inflate(inflater, R.layout.layout_media_grid_grouped_2, container)
                3 -> View.inflate(inflater, R.layout.layout_media_grid_grouped_3, container)
                4 -> View.inflate(inflater, R.layout.layout_media_grid_grouped_4, container)
                else -> View.inflate(inflater, R.layout.layout_media_grid_grouped_5plus, container)
            }
            album.unusedIndex = list.size
        }

        // Bind layout
        when (list.size) {
            2 -> {
                album.bindMediaCell(messages.getMessage(0), R.id.item1, loadFullImage)
                album.bindMediaCell(messages.getMessage(1), R.id.item2, loadFullImage)
            }
            3 -> {
                album.bindMediaCell(messages.getMessage(0), R.id.item1, loadFullImage)
                album.bindMediaCell(messages.getMessage(1), R.id.item2, loadFullImage)
                album.bindMediaCell(messages.getMessage(2), R.id.item3, loadFullImage)
            }
            4 -> {
                album.bindMediaCell(messages.getMessage(0), R.id.item1, loadFullImage)
                album.bindMediaCell(messages.getMessage(1), R.id.item2, loadFullImage)
                album.bindMediaCell(messages.getMessage(2), R.id.item3, loadFullImage)
                album.bindMediaCell(messages.getMessage(3), R.id.item4, loadFullImage)
            }
            else -> {
                album.bindMediaCell(messages.getMessage(0), R.id.item1, loadFullImage)
                album.bindMediaCell(messages.getMessage(1), R.id.item2, loadFullImage)
                album.bindMediaCell(messages.getMessage(2), R.id.item3, loadFullImage)
                album.bindMediaCell(messages.getMessage(3), R.id.item4, loadFullImage)
                album.bindMediaCell(messages.getMessage(4), R.id.item5, loadFullImage)
                // The extra count label shows only past five items and reads plus the count minus
                // four. For seven messages, five cells are filled and the label reads +3. A tap on
                // the label is passed to the album's own click.
                val tfMoreMedias = album.findViewById<TextView>(R.id.more_images_cell)
                tfMoreMedias.setVisibleOrGone(list.size > 5)
                if (list.size > 5) {
                    tfMoreMedias.text = "+" + (list.size - 4)
                    tfMoreMedias.alpha = if (!hasNoFlaggedMessages) 0.5F else 1F
                    tfMoreMedias.setOnClickListener { album.performClick() }
                }
            }
        }

        // Any flagged message dims the whole album to 70% opacity and the overflow label to 50%.
        album.alpha = if (!hasNoFlaggedMessages) 0.7f else 1f
    }

    /**
     * Divider-aware click handling is bound first with no details view, so even a message without
     * an attachment keeps its click setup. Sizing and loading follow.
     */
    fun bindAttachmentImage(ivImage: AppCompatImageView, containerContent: ConstraintLayout?) {
        // Let bubble be clickable by default
        bindClickableView(ivImage, null)

        val message = message
        // Check for message's attachment
        if (!message.hasAttachment()) {
            return
        }
        // Stickers load their thumbnail fit-centered without resizing the view. Any other
        // attachment must be an AttachmentThumbnail, because the cast in the else branch throws
        // otherwise.
        if (message.hasStickerAttachment()) {
            // Load sticker
            val stickerAttachment = message.attachment as StickerAttachment
            SupertextImageRequest.fromContext(context, stickerAttachment.getThumbnail().imageUrl)
                .apply {
                    options.attachmentType = AttachmentType.STICKER
                    options.fitCenter = true
                    loadIntoView(ivImage)
                }
        } else {
            // Check for thumbnail
            val attachmentThumbnail = message.attachment as AttachmentThumbnail
            val localFile = attachmentThumbnail.file
            val hasText = message.text.isNotNullOrBlank()
            val type = attachmentThumbnail.type
            // Text of 40 or more characters after trimming counts as long and switches
            // calculateImageSize to its text mode. A 12-character caption, for example, keeps the
            // image-only sizing.
            val isLongText = hasText && message.getTrimmedText().length >= MAX_SIZE_MSG_WITH_FULL_IMAGE
            val thumbnailUrl = attachmentThumbnail.getThumbnail()?.imageUrl
            // The full image is the preview image URL, with the thumbnail URL as fallback.
            val fullImageUrl = attachmentThumbnail.getPreviewImage()?.imageUrl ?: thumbnailUrl
            val canLoadIntoMemory = attachmentThumbnail.getThumbnail() != null

            // A local copy of the file, if there is one, is resolved to a URI through
            // SupertextPath.
            val localUri = localFile?.resolveUri(SupertextPath(ivImage.context))

            // Resize image view's size
            val targetSize = calculateImageSize(isLongText, attachmentThumbnail.getThumbnail()?.size)
            // The content container and the image view both take the target width. Only the image
            // view also takes the target height.
            if (containerContent != null) {
                val layoutParams = containerContent.layoutParams
                layoutParams?.width = targetSize.width
                containerContent.layoutParams = layoutParams
            }

            ivImage.layoutParams.width = targetSize.width
            ivImage.layoutParams.height = targetSize.height

            // With a local file and no remote thumbnail, the local file is the only request.
            if (localUri != null && !canLoadIntoMemory) {
                createImageRequest(
                    context = context,
                    imageUri = localUri,
                    type = type,
                    skipMemoryCache = false,
                    hasText = hasText
                ).loadIntoView(ivImage)
            } else {
                val thumbnailUri = Uri.parse(thumbnailUrl)
                val placeholderRequest = createImageRequest(
                    context = context,
                    imageUri = thumbnailUri,
                    type = type,
                    skipMemoryCache = false,
                    hasText = hasText
                )

                // Otherwise the full image request gets a thumbnail request. When a local file
                // exists, that is the local file request, itself backed by the remote thumbnail;
                // without one, it is the remote thumbnail alone.
                val previewRequest: SupertextImageRequest? =
                    if (localUri != null) createImageRequest(
                        context = context,
                        imageUri = localUri,
                        type = type,
                        skipMemoryCache = false,
                        hasText = hasText
                    ).apply {
                        setThumbnailRequest(placeholderRequest)
                    } else {
                        null
                    }

                val imageUri = Uri.parse(fullImageUrl)
                // Only this full image request can skip the memory cache, which it does when
                // loadFullImage is false. It cross-fades in over its thumbnail request.
                createImageRequest(
                    context = context,
                    imageUri = imageUri,
                    type = type,
                    skipMemoryCache = !loadFullImage,
                    hasText = hasText
                ).apply {
                    options.crossFade = true
                    setThumbnailRequest(previewRequest ?: placeholderRequest)
                    loadIntoView(ivImage)
                }
            }
        }
    }

    fun bindLeaveComment(leaveCommentViewLazy: Lazy<LeaveCommentView>) {
        val chat = chat
        // Comments apply only to broadcast and action text v3 chats. The lazy view is created only
        // when the message has comment data.
        if (chat != null && chat.isBroadcast || chat != null && chat.isActionTextMessageV3) {
            val message = message
            if (message.comments != null) {
                val leaveCommentView = leaveCommentViewLazy.value
                leaveCommentView.visibility = View.VISIBLE
                val commentsCount = leaveCommentView.viewBinding.commentsCount
                val comments = message.comments
                // The count is hidden when it is zero, negative or missing. Its text is set either
                // way.
                commentsCount.visibility = if ((comments?.commentsCount ?: 0L) <= 0L) View.GONE else View.VISIBLE
                leaveCommentView.viewBinding.commentsCount.text = comments?.commentsCount.toString()
                leaveCommentView.viewBinding.ivIcon.setOnClickListener(MessageRowActionClickListener(this, 3))
            }
        }
    }

    fun bindFileAttachment(tvTitle: AppCompatTextView, tvSubtitle: AppCompatTextView, ivFileType: FileIconView) {
        val message = message
        val hasFileAttachment = message.hasFileAttachment()

        val attachment = message.attachment

        if (hasFileAttachment) {
            // A file attachment is read as a DocumentAttachment. The title falls back to the
            // generic file string when the file has no defined name. The subtitle is the formatted
            // size followed by the extension, uppercased in the default locale.
            val documentAttachment = attachment as DocumentAttachment
            val supertextFile = documentAttachment.requiredFile

            tvTitle.text = supertextFile.definedFileName ?: context.getString(R.string.file)

            val fileSize = documentAttachment.size.formatFileSize()

            val fileType = supertextFile.fileType

            tvSubtitle.text = "$fileSize ${fileType.extension.uppercase(Locale.getDefault())}"
            ivFileType.setIcon(fileType.iconRes)
        } else if (attachment != null && attachment.type == AttachmentType.VCARD) {
            // A vCard gets the contact card title. Its icon and extension come from its file when
            // it has one; otherwise the built-in vCard icon is used.
            tvTitle.text = context.getString(R.string.contact_card)

            val attachmentVCard = attachment as VCardAttachment

            if (attachmentVCard.hasFile()) {
                val fileType = attachmentVCard.requiredFile.fileType

                tvSubtitle.text = fileType.extension.uppercase(Locale.getDefault())
                ivFileType.setIcon(fileType.iconRes)
            } else {
                ivFileType.setIcon(R.drawable.ic_supertext_vcard_24dp)
            }
        }
    }

    fun bindStoryReply(tvTitle: AppCompatTextView, tvSubtitle: AppCompatTextView, ivImage: AppCompatImageView) {
        val message = message

        tvTitle.text = message.asStoryReply().senderImageUrl
        // With a thumbnail, the image is shown and loaded center-cropped, with its first corner
        // rounded only for own messages. Without one, the image is hidden.
        if (message.asStoryReply().getThumbnail() != null) {
            ivImage.setVisibleOrGone(true)

            SupertextImageRequest.fromContext(context, message.asStoryReply().getThumbnail()?.imageUrl!!)
                .apply {
                    this.options.centerCrop = true
                    setRoundedCorners(if (message.isOwnMessage()) imageRadius else 0F, 0F, 0F, 0F)
                    loadIntoView(ivImage)
                }
        } else {
            ivImage.setVisibleOrGone(false)
        }

        tvSubtitle.text = if (message.asStoryReply().createdAt?.isAfterNow == true) context.getString(R.string.unattainable_story) else context.getString(R.string.replied_to_story)
    }

    fun bindBlockedUserTag(blockedUserTag: AppCompatImageView) {
        // The blocked tag shows only for a known sender who is blocked.
        blockedUserTag.setVisibleOrGone(user != null && user.isBlocked())
    }

    fun bindHeaderInfo(viewLazy: Lazy<MessageHeaderInfoView>) {
        // The lazy header view is created only for pinned rows, header rows and pinned-message
        // rows. In every other case it is left untouched.
        if (isPinned || isHeaderShown || isPinnedMessageRow) {
            val infoView = viewLazy.value
            infoView.setVisibleOrGone(isPinned || isHeaderShown || isPinnedMessageRow)
            val binding = infoView.viewBinding
            var name = "?"
            val message = message
            // When neither isPinned nor isHeaderShown is set, only the pinned-message banner is
            // shown and the details are hidden.
            if (!isPinned && !isHeaderShown) {
                if (isPinnedMessageRow) {
                    infoView.setDetailsVisible(false)
                    binding.pinnedMessageInfoMessageHeader.setVisibleOrGone(true)
                    val chat = chat
                    // The name is looked up by message.sequence among the chat's users. It is the
                    // you string for self, the display name for others, and ? when the user is not
                    // found.
                    if (chat?.users?.getUserById(message.sequence)?.isSelf == true) {
                        name = context.getString(R.string.dlr_you).trim()
                    } else if (chat != null) {
                        chat.users?.getUserById(message.sequence)?.getDisplayName()?.let {
                            name = it
                        }
                    }
                    // expiresAt must be set on this path. Its distance from now is formatted at
                    // day resolution and put into the banner text together with the name.
                    val pinnedAt = message.expiresAt!!
                    val hint = context.getString(
                        R.string.dissapearing_until,
                        name,
                        DateUtils.getRelativeTimeSpanString(
                            pinnedAt.millis,
                            System.currentTimeMillis(),
                            DateUtils.DAY_IN_MILLIS,
                            DateUtils.FORMAT_ABBREV_RELATIVE
                        )
                    )
                    infoView.setPinnedMessageText(hint)
                }
            } else {
                infoView.setDetailsVisible(true)
                binding.pinnedMessageInfoMessageHeader.setVisibleOrGone(false)

                // For pinned and header rows, the sender is the you string for own messages,
                // otherwise the sender's display name, otherwise ?.
                if (message.isOwnMessage()) {
                    name = context.getString(R.string.dlr_you).trim()
                } else {
                    user?.getDisplayName()?.let {
                        name = it
                    }
                }

                // In a private chat, a received message shows the you string as the chat name. Any
                // other case shows the chat's display name.
                val chatName = if (chatData.isPrivate && message.isOwnMessage().not()) {
                    context.getString(R.string.dlr_you).trim()
                } else {
                    chatData.displayName
                }

                binding.senderTextView.text = name
                binding.chatNameTextView.text = chatName
                infoView.setChatDate(message.createdAt.formatPattern("d MMMM, yyyy"))

                // The reminder line is shown only on header rows. Its text is set only when the
                // message has an active reminder: a relative date at day resolution plus the time
                // in 24-hour HH:mm.
                binding.reminderInfoMessageHeader.setVisibleOrGone(isHeaderShown)

                if (isHeaderShown && message.hasActiveReminder()) {
                    val reminderDate = message.reminder!!.reminderTime!!
                    val formattedReminderTime = DateUtils.getRelativeTimeSpanString(
                        reminderDate.millis,
                        System.currentTimeMillis(),
                        DateUtils.DAY_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE
                    )
                    val reminderTime = reminderDate.toString("HH:mm")
                    infoView.setReminderInfo(
                        context.getString(
                            R.string.reminder,
                            formattedReminderTime,
                            reminderTime
                        )
                    )
                }

                // The avatar is bound on this path only, using the message's sender.
                bindAvatar(infoView.avatarView)
            }
        }
    }

    fun showReaction(reactionsViewLazy: Lazy<ReactionsLayout>) {
        // Special rows take reactions from every message in their group, and other rows from this
        // message only. The view shows when any of them has a reaction.
        val items = if (isSpecialRow) messages.messages else listOf(message)
        val hasReactions = items.firstOrNull { it.reactions.isNotEmpty() } != null
        if (hasReactions) {
            // chat must be non-null here. A reaction tap is reported together with the row's
            // message.
            reactionsViewLazy.value.setReactions(items, {
                onRowActionListener.onReactionClick(message, it)
            }, chat!!.isPrivate)
            reactionsViewLazy.value.visibility = View.VISIBLE
        } else if (reactionsViewLazy.isInitialized()) {
            reactionsViewLazy.value.visibility = View.GONE
        }
    }

    fun bindReply(replyView: Lazy<ReplyView>) {
        val message = message
        // A reply row binds the parent message and its sender, which may be null when the parent's
        // user is not in this chat. For messages without a parent, this method does not touch the
        // reply view.
        if (message.hasParentMessage()) {
            replyView.value.setOnClickListener(MessageRowActionClickListener(this, 4))
            val parentMessage = message.parentMessage
            replyView.value.bindMessage(
                parentMessage!!,
                chatData.users.getUserById(parentMessage.userId)
            )
        }
    }

    fun setOnImagesGroupClick(album: GroupedMediaThumbnailGridView) {
        // Same divider rule as the other click binders. A tap on a media cell reports the tapped
        // message, which must be non-null, through onReplyClick.
        album.isClickable = !showDivider
        if (showDivider) {
            album.setOnImagesGroupClickListener(null)
        } else {
            album.setOnImagesGroupClickListener(object : GroupedMediaThumbnailGridView.OnMediaGroupClickListener {
                override fun onMediaGroupClick(
                    view: GroupedMediaThumbnailGridView?,
                    message: Message?
                ) {
                    onRowActionListener.onReplyClick(this@MessageRowChatBubble, message!!)
                }
            })
        }
    }

    fun cacheVideos(messages: List<Message>) {
        // Nothing is queued unless loadVideo is true. Every message must carry a VideoAttachment,
        // because the cast throws otherwise, and messages without a link are skipped.
        if (loadVideo) {
            messages.forEach { message ->
                val attachment = message.attachment as VideoAttachment
                attachment.getLink()?.let {
                    val manager = downloadManager
                    val id = message.messageIds.id.toString()
                    val fileToCache = FileToCache(Uri.parse(it), id)
                    // The queue map is locked while it is checked and added to, so under that lock
                    // a message id is queued at most once. onCacheQueueChanged fires only on a
                    // real addition.
                    synchronized(manager.getCacheQueue()) {
                        if (!manager.getCacheQueue().containsKey(id)) {
                            manager.getCacheQueue()[id] = fileToCache
                            manager.onCacheQueueChanged()
                        }
                    }
                    Logcat.debug("[DC] cache.processCacheQueue $id")
                    // Processing is requested for each linked message, even when its id was
                    // already in the queue.
                    manager.processCacheQueue()
                }
            }
        }
    }

    fun createImageRequest(
        context: Context,
        imageUri: Uri,
        type: AttachmentType,
        skipMemoryCache: Boolean,
        hasText: Boolean
    ): SupertextImageRequest {
        val request = SupertextImageRequest.fromContextUri(context, imageUri)
        val options = request.options
        options.skipMemoryCache = skipMemoryCache
        options.attachmentType = type
        options.centerCrop = true
        // Corner radii depend on the message. The first corner is large for own messages and small
        // for received ones, and the second is always small. The last two are large without text
        // and small with text, so a captioned own image gets large, small, small, small.
        if (message.isOwnMessage()) {
            request.setRoundedCorners(
                imageRadius,
                imageRadiusSmall,
                if (!hasText) imageRadius else imageRadiusSmall,
                if (!hasText) imageRadius else imageRadiusSmall
            )
        } else {
            request.setRoundedCorners(
                imageRadiusSmall,
                imageRadiusSmall,
                if (!hasText) imageRadius else imageRadiusSmall,
                if (!hasText) imageRadius else imageRadiusSmall
            )
        }
        return request
    }

    companion object {
        /**
         * Trimmed text length at which an image message counts as long text in
         * bindAttachmentImage.
         */
        private const val MAX_SIZE_MSG_WITH_FULL_IMAGE = 40

        /**
         * Picks the row type code first and the bubble class from it. The local named text holds
         * the MessageRowType, not message text.
         */
        fun create(context: Context, chat: Chat, message: Message, listener: OnRowActionListener, isHeader: Boolean): MessageRowChatBubble<*> {
            val text: MessageRowType
            // Header rows always take the received codes, even for own messages.
            val isOwnMessage = !isHeader && message.isOwnMessage()
            if (message.hasAttachment()) {
                val attachment = message.attachment!!
                // Each attachment type gives a sent and received code pair, picked by ownership.
                // GIF, doodle and image share the image codes.
                when (attachment.type) {
                    AttachmentType.GIF,
                    AttachmentType.DOODLE,
                    AttachmentType.IMAGE -> {
                        text = MessageRowType(if (isOwnMessage) 21 else 20)
                    }
                    AttachmentType.VIDEO -> {
                        text = MessageRowType(if (isOwnMessage) 61 else 60)
                    }
                    AttachmentType.AUDIO -> {
                        text = MessageRowType(if (isOwnMessage) 51 else 50)
                    }
                    AttachmentType.STICKER -> {
                        // Sticker replies have their own codes, 33 sent and 32 received. These
                        // still map to the same sticker bubbles as 31 and 30.
                        val res: Int
                        if (isOwnMessage) {
                            res = if (message.hasParentMessage()) {
                                33
                            } else {
                                31
                            }
                        } else {
                            res = if (message.hasParentMessage()) {
                                32
                            } else {
                                30
                            }
                        }
                        text = MessageRowType(res)
                    }
                    // Story replies use 110 for own messages and 111 for received ones, which is
                    // the reverse order of the other pairs.
                    AttachmentType.STORY -> {
                        text = MessageRowType(if (isOwnMessage) 110 else 111)
                    }
                    AttachmentType.YO_PING -> {
                        text = MessageRowType(if (isOwnMessage) 41 else 40)
                    }
                    AttachmentType.LINK -> {
                        val linkAttachment = message.asLink()
                        // A link with no title, no description, no image and no audio description
                        // uses the plain text codes 11 and 10.
                        text = if (!linkAttachment.getTitle().isNotNullOrBlank() &&
                                !linkAttachment.getDescription().isNotNullOrBlank() &&
                                !linkAttachment.hasImage() &&
                                linkAttachment.audioDescription == null
                        ) {
                            MessageRowType(if (isOwnMessage) 11 else 10)
                        } else {
                            val previewType = message.asLink().previewType
                            // A preview type that starts with music or video, or is exactly image,
                            // counts as media and gets codes 82 and 83. Other previews get 80 and
                            // 81.
                            val isLinkMedia = previewType != null && (
                                    previewType.value.startsWith("music") ||
                                            previewType.value.startsWith("video") ||
                                            previewType.value == "image")
                            MessageRowType(
                                if (isLinkMedia) {
                                    if (isOwnMessage) {
                                        82
                                    } else {
                                        83
                                    }
                                } else {
                                    if (isOwnMessage) {
                                        80
                                    } else {
                                        81
                                    }
                                }
                            )
                        }
                    }
                    AttachmentType.FILE,
                    AttachmentType.VCARD -> {
                        text = MessageRowType(if (isOwnMessage) 90 else 91)
                    }
                    AttachmentType.EVENT -> {
                        val eventAttachment = message.asEvent()
                        // Events use one code each, whatever the ownership: 8 for a new contact
                        // added and 1 for any other event.
                        text = if (eventAttachment.eventType == EventType.NEW_CONTACT_ADDED) {
                            MessageRowType(8)
                        } else {
                            MessageRowType(1)
                        }
                    }
                    AttachmentType.LOCATION -> {
                        text = MessageRowType(if (isOwnMessage) 100 else 101)
                    }
                    else -> text = MessageRowType(0)
                }
            } else {
                val plainText = message.text
                // Text counts as big emoji when it has at most 9 characters and isEmojiOnly holds
                // for the message text. String length is counted in UTF-16 units, so a single
                // emoji can use two or more of them.
                val isBigEmoji = plainText != null && plainText.length <= 9 &&
                        message.messageText?.text.isEmojiOnly()

                // Own and received text each have four codes, chosen by big emoji and parent
                // message. For instance, an own emoji-only reply gets 17, which maps to
                // MessageRowChatBubbleBigEmojiSent just as 15 does.
                text = MessageRowType(
                    if (isOwnMessage) {
                        if (isBigEmoji) {
                            if (message.hasParentMessage()) {
                                17
                            } else {
                                15
                            }
                        } else {
                            if (message.hasParentMessage()) {
                                13
                            } else {
                                11
                            }
                        }
                    } else {
                        if (isBigEmoji) {
                            if (message.hasParentMessage()) {
                                16
                            } else {
                                14
                            }
                        } else {
                            if (message.hasParentMessage()) {
                                12
                            } else {
                                10
                            }
                        }
                    }
                )

                // isPinnedType carries the big-emoji flag. isHiddenType below marks every row
                // whose message has a parent.
                text.isPinnedType = isBigEmoji
            }
            text.isHiddenType = message.hasParentMessage()
            // The code picks the subclass. Reply and non-reply codes share a class, and any
            // unmatched code, including 0, builds MessageRowChatBubbleUnknown.
            return when (text.rowTypeCode) {
                1 -> MessageRowChatBubbleEvent(listener, text, message, chat, context)
                8 -> MessageRowChatBubbleNewContactEvent(listener, text, message, chat, context)
                21 -> MessageRowChatBubbleImageSent(listener, text, message, chat, context)
                20 -> MessageRowChatBubbleImageReceived(listener, text, message, chat, context)
                61 -> MessageRowChatBubbleVideoSent(listener, text, message, chat, context)
                60 -> MessageRowChatBubbleVideoReceived(listener, text, message, chat, context)
                51 -> MessageRowChatBubbleAudioSent(listener, text, message, chat, context)
                50 -> MessageRowChatBubbleAudioReceived(listener, text, message, chat, context)
                100 -> MessageRowChatBubbleLocationSent(listener, text, message, chat, context)
                101 -> MessageRowChatBubbleLocationReceived(listener, text, message, chat, context)
                11, 13 -> MessageRowChatBubbleTextSent(listener, text, message, chat, context)
                10, 12 -> MessageRowChatBubbleTextReceived(listener, text, message, chat, context)
                15, 17 -> MessageRowChatBubbleBigEmojiSent(listener, text, message, chat, context)
                14, 16 -> MessageRowChatBubbleBigEmojiReceived(listener, text, message, chat, context)
                // Link previews are dropped in first-time and broadcast marketing chats. There the
                // row falls back to the plain text bubble of the same direction, while keeping the
                // link code.
                80 -> {
                    if (chat.isFirstTimeChat || chat.isBroadcastMarketing) {
                        MessageRowChatBubbleTextSent(listener, text, message, chat, context)
                    } else {
                        MessageRowChatBubbleTextUrlSent(listener, text, message, chat, context)
                    }
                }
                81 -> {
                    if (chat.isFirstTimeChat || chat.isBroadcastMarketing) {
                        MessageRowChatBubbleTextReceived(listener, text, message, chat, context)
                    } else {
                        MessageRowChatBubbleTextUrlReceived(listener, text, message, chat, context)
                    }
                }
                82 -> {
                    if (chat.isFirstTimeChat || chat.isBroadcastMarketing) {
                        MessageRowChatBubbleTextSent(listener, text, message, chat, context)
                    } else {
                        MessageRowChatBubbleTextUrlBigSent(listener, text, message, chat, context)
                    }
                }
                83 -> {
                    if (chat.isFirstTimeChat || chat.isBroadcastMarketing) {
                        MessageRowChatBubbleTextReceived(listener, text, message, chat, context)
                    } else {
                        MessageRowChatBubbleTextUrlBigReceived(listener, text, message, chat, context)
                    }
                }
                90 -> MessageRowChatBubbleFileSent(listener, text, message, chat, context)
                91 -> MessageRowChatBubbleFileReceived(listener, text, message, chat, context)
                31, 33 -> MessageRowChatBubbleStickerSent(listener, text, message, chat, context)
                30, 32 -> MessageRowChatBubbleStickerReceived(listener, text, message, chat, context)
                41 -> MessageRowChatBubbleYoSent(listener, text, message, chat, context)
                40 -> MessageRowChatBubbleYoReceived(listener, text, message, chat, context)
                110 -> MessageRowChatBubbleStoryReplySent(listener, text, message, chat, context)
                111 -> MessageRowChatBubbleStoryReplyReceived(listener, text, message, chat, context)
                else -> MessageRowChatBubbleUnknown(listener, text, message, chat, context)
            }
        }

        /**
         * Bind the music details of an audio message, or its file name
         */
        @JvmStatic
        fun bindAudioDetails(
            message: Message,
            detailsView: AttachmentAudioDetailsView,
            titleView: TextView,
            subtitleView: TextView,
            coverView: ShapeableImageView
        ) {
            // Music shows its server metadata and cover. Other non-voice audio with a file name
            // shows that name, with no subtitle and a cover if there is one. Everything else hides
            // the details view.
            val attachment = message.asAudio()
            if (attachment.isMusic()) {
                detailsView.setVisibleOrGone(true)
                val serverData = attachment.serverData
                if (serverData != null) {
                    // Blank parts are dropped before joining, so artist A with no title gives A,
                    // and both present give A - B. The album and year subtitle works the same way,
                    // joined with a middle dot.
                    val title = listOf(serverData.artist, serverData.title)
                        .filter { it.isNotNullOrBlank() }
                        .joinToString(" - ")
                    titleView.setVisibleOrGone(title.isNotNullOrBlank())
                    titleView.text = title
                    val subtitle = listOf(serverData.album, serverData.year)
                        .filter { it.isNotNullOrBlank() }
                        .joinToString(" \u00b7 ")
                    subtitleView.setVisibleOrGone(subtitle.isNotNullOrBlank())
                    subtitleView.text = subtitle
                }
                // bindAudioCover also runs when there is no server data, and then hides the cover.
                bindAudioCover(attachment, coverView)
            } else if (!attachment.isVoiceMessage && attachment.requiredFile.definedFileName.isNotNullOrBlank()) {
                detailsView.setVisibleOrGone(true)
                titleView.text = attachment.requiredFile.definedFileName
                subtitleView.setVisibleOrGone(false)
                bindAudioCover(attachment, coverView)
            } else {
                detailsView.setVisibleOrGone(false)
            }
        }

        @JvmStatic
        fun bindAudioCover(attachment: AudioAttachment, coverView: ShapeableImageView) {
            // The cover view shows only when the server data carries a cover image, which is
            // loaded center-cropped.
            val cover = attachment.serverData?.cover
            if (cover != null) {
                coverView.setVisibleOrGone(true)
                SupertextImageRequest.fromView(coverView, cover.imageUrl)
                    .apply {
                        this.options.centerCrop = true
                        loadIntoView(coverView)
                    }
            } else {
                coverView.setVisibleOrGone(false)
            }
        }

        /**
         * Bind the delivery status, the time and the status icons of the message's row
         */
        @JvmStatic
        fun bindDetailsView(
            messageRow: MessageRowChatBubble<*>,
            detailsView: MessageDetailsView
        ) {
            val message = messageRow.message
            val isNotSending = message.isNotSent

            val featureGate = messageRow.featureGate
            // The delivery report view needs the remote config flag, the chat's dlrVisibility flag
            // equal to 1, a message that is not in the not-sent state, and the user's own message.
            // Otherwise it is hidden.
            val allowDlr = featureGate.remoteConfigSupertextBackend.isFeatureEnabled(
                featureGate.debug,
                RemoteConfigSupertextBackend.ALLOW_DLR_UI.name
            )

            val chat = messageRow.chatData
            if (allowDlr && chat.flags.dlrVisibility == 1 && !isNotSending && message.isOwnMessage()) {
                detailsView.dlrView?.setVisibleOrGone(true)
                // The details and their click listener are set only when the message has delivery
                // details.
                message.dlrDetails?.let { messageDlrDetails ->
                    detailsView.setMessageDlrDetails(messageDlrDetails)
                    detailsView.setOnDlrClickListener(MessageRowActionClickListener(messageRow, 1))
                }
                // The SMS counter is hidden in private chats. A warning shows when hasFlagB holds
                // or the chat has favorite users.
                detailsView.dlrView?.showCounterSms = !chat.isPrivate
                val hasWarnings = chat.hasFlagB() || chat.users.favoriteUsers.isNotEmpty()
                detailsView.dlrView?.dlrWarning?.setVisibility(if (hasWarnings) View.VISIBLE else View.GONE)
            } else {
                detailsView.dlrView?.setVisibleOrGone(false)
            }

            // Editable rows format the display time with day, short month and 24-hour time. Other
            // rows show only the 24-hour time.
            detailsView.setMessageTime(
                when {
                    messageRow.isEditable -> message.getDisplayTime().formatPattern("d MMM HH:mm")
                    else -> message.getDisplayTime().formatPattern("HH:mm")
                }
            )

            // The SMS badge marks only own messages sent over the SMS channel. The favorite,
            // reminder and pin icons follow the message's own flags.
            val isSmsMessage = message.isOwnMessage() && message.channel == MessageChannel.Sms

            detailsView.smsView.visibility = if (isSmsMessage) View.VISIBLE else View.GONE
            detailsView.favoriteIcon.setVisibleOrGone(message.isFavorite)
            detailsView.reminderIcon.setVisibleOrGone(message.hasActiveReminder())
            detailsView.pinIcon.setVisibleOrGone(message.isPinned)
        }
    }
}
