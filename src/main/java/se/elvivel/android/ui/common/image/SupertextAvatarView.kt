/*
 * Wraps an avatar image view together with a story ring, an SMS ring and an SMS tag, all inflated
 * from one layout either at construction or lazily on first use. Most public setters go through
 * runAfterInflate, so the lateinit child views exist before they are touched. Remote images are
 * loaded by building a SupertextImageRequest with a placeholder and a 0.9 size multiplier and
 * passing it the inner avatar view. The two loadInboxAvatar overloads choose between a fixed icon,
 * a letters avatar, a PNG avatar and a remote thumbnail, using either a Chat or a ChatHeader.
 */
package se.elvivel.android.ui.common.image

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatTypes
import se.elvivel.android.domain.chat.getChatIconRes
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.marketing.MarketingFakeChat
import se.elvivel.android.util.extensions.isNotNullOrBlank

class SupertextAvatarView @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    /**
     * Public inner image view, assigned only in inflateViews, so reading it before inflation
     * throws.
     */
    lateinit var avatarView: SupertextAvatarImageView
    private lateinit var storyBorder: FrameLayout
    private lateinit var smsBorder: FrameLayout
    private lateinit var smsTag: AppCompatTextView

    /**
     * Checked by runAfterInflate so that the layout is added only once.
     */
    private var isInflated = false

    init {
        var array: TypedArray? = null
        try {
            array = context.obtainStyledAttributes(attrs, R.styleable.SupertextAvatarView)
            // Views are inflated up front unless the boolean attribute at index 0 is set;
            // otherwise they are inflated on first use.
            if (!array.getBoolean(0, false)) {
                inflateViews()
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if reading the attribute
            // throws; the null check covers the case where obtaining it failed.
            array?.recycle()
        }
    }

    private fun setPNGAvatarData(letters: String) {
        runAfterInflate {
            avatarView.setPNGAvatarData(letters)
        }
    }

    fun hideAvatar(shouldHide: Boolean) {
        runAfterInflate {
            avatarView.setVisibleOrGone(!shouldHide)
        }
    }

    /**
     * Adds the layout's children to this view and binds the four lateinit fields. Calling it again
     * would add a second set of children, which is why init and runAfterInflate call it only while
     * isInflated is false.
     */
    fun inflateViews() {
        inflate(context, R.layout.view_avatar, this)
        isInflated = true

        avatarView = findViewById(R.id.avatar_view)
        storyBorder = findViewById(R.id.story_border)
        smsBorder = findViewById(R.id.sms_border)
        smsTag = findViewById(R.id.sms_tag)
    }

    /**
     * Inflates on demand, then runs the block right away; later calls skip inflation because
     * isInflated stays true.
     */
    fun runAfterInflate(function: () -> Unit) {
        @Suppress("NON_EXHAUSTIVE_WHEN")
        when {
            !isInflated -> {
                inflateViews()
            }
        }
        function()
    }

    fun load(context: Context?, imageUrl: String?, listener: ImageRequestListener?) {
        runAfterInflate {
            // A null context or null URL makes the call do nothing and leaves the current image as
            // it is.
            context?.let {
                imageUrl?.let { url ->
                    val request = SupertextImageRequest.fromContext(context, url)
                    request.options.apply {
                        showPlaceholder = true
                        placeholderResId = 0
                        sizeMultiplier = 0.9f
                    }
                    request.loadIntoViewWithListener(avatarView, listener)
                }
            }
        }
    }

    fun loadAvatarByChatType(context: Context?, chatType: Int, imageUrl: String?) {
        runAfterInflate {
            context?.let {
                imageUrl?.let { url ->
                    val request = SupertextImageRequest.fromContext(context, url)
                    request.options.apply {
                        showPlaceholder = true
                        // The chat type number itself is passed as the placeholder value, whereas
                        // load passes 0.
                        placeholderResId = chatType
                        sizeMultiplier = 0.9f
                        // Chat type 6 (community) gets square corners
                        if (chatType == 6) {
                            squareCorners = true
                        }
                    }
                    request.loadIntoView(avatarView)
                }
            }
        }
    }

    fun loadInboxAvatar(chat: Chat) = runAfterInflate {
        // The story ring shows only for a private chat whose other user reports active stories; a
        // null other user counts as false.
        setWithStory(chat.isPrivate && chat.otherUser?.hasActiveStories() == true)
        when {
            // Branch order matters: type 20 (OneSignal) is handled before the private check, and type 5
            // (first-time chat) before the no-thumbnail icon. A type 7 (marketing broadcast) chat that has a thumbnail matches no branch and
            // leaves the avatar unchanged.
            chat.isOneSignal && !chat.hasThumbnail ->
                setImageResource(MarketingFakeChat.getChatIconRes(chat.id))
            chat.isPrivate && !chat.hasThumbnail && !chat.isOneSignal ->
                when {
                    // The comparison with true treats a missing other user like one without an
                    // image.
                    chat.otherUser?.hasImage() == true -> loadAvatarByChatType(
                        context,
                        chat.type,
                        chat.otherUser?.image?.getThumbnailUrl()
                    )
                    else -> setLettersAvatarData(
                        chat.otherUser!!.userId,
                        chat.otherUser!!.getUsernameOrNickname()
                    )
                }
            chat.isFirstTimeChat ->
                setPNGAvatarData(chat.displayName)
            !chat.hasThumbnail ->
                setImageResource(getChatIconRes(chat.type))
            !chat.isBroadcastMarketing -> {
                loadAvatarByChatType(context, chat.type, chat.thumbnailUrl)
            }
        }
    }

    fun loadInboxAvatar(chat: ChatHeader) = runAfterInflate {
        setWithStory(chat.isOneToOne && chat.attachments.isNotEmpty())
        // In this overload displayName serves as the thumbnail URL. A null or blank one leads to
        // an icon, letters or PNG avatar, and a non-blank one is loaded in the final branch.
        when {
            chat.chatType == ChatTypes.ONE_SIGNAL && !chat.displayName.isNotNullOrBlank() ->
                setImageResource(MarketingFakeChat.getChatIconRes(chat.chatId))
            chat.isOneToOne && !chat.displayName.isNotNullOrBlank() && chat.chatType != ChatTypes.ONE_SIGNAL ->
                when {
                    chat.users.findFirstOtherUser()?.hasImage() == true ->
                        loadAvatarByChatType(
                            context,
                            chat.chatType,
                            chat.users.findFirstOtherUser()?.image?.getThumbnailUrl()
                        )
                    else ->
                        with(chat.users.findFirstOtherUser()) {
                            // If no other user is found, the chat id value and the title are used
                            // instead; if the title is also null, the name becomes an empty
                            // string.
                            setLettersAvatarData(
                                this?.userId ?: chat.chatId.value,
                                this?.getUsernameOrNickname() ?: chat.getTitle(null) ?: ""
                            )
                        }
                }
            // This branch is checked before the blank-name icon branch, so a type 5 header that
            // gets this far shows a PNG avatar built from its title, or from an empty string.
            chat.chatType == 5 ->
                setPNGAvatarData(chat.getTitle(null) ?: "")
            !chat.displayName.isNotNullOrBlank() ->
                setImageResource(getChatIconRes(chat.chatType))
            else ->
                loadAvatarByChatType(context, chat.chatType, chat.displayName)
        }
    }

    fun setLettersAvatarData(userId: Long, userName: String) = runAfterInflate {
        // Turns the numeric id into text and swaps the arguments to match the (name, id) overload;
        // the nested runAfterInflate does not inflate again.
        setLettersAvatarData(userName, userId.toString())
    }

    fun setLettersAvatarData(userName: String, userId: String) = runAfterInflate {
        avatarView.setAvatar(userName, userId)
    }

    fun setLettersAvatarDataFromPhone(userName: String, phone: String?) = runAfterInflate {
        // A null phone becomes an empty string, which is passed as the second avatar key.
        avatarView.setAvatar(userName, phone ?: "")
    }

    fun setChannelAvatar(thumbnail: String) {
        // Uses the same request path as the inbox thumbnails with type 1, which does not set
        // squareCorners.
        loadAvatarByChatType(context, 1, thumbnail)
    }

    fun setCommunityAvatar(thumbnail: String) {
        loadAvatarByChatType(context, 6, thumbnail)
    }

    fun setImageResource(@DrawableRes imageResId: Int) {
        runAfterInflate { avatarView.setImageResource(imageResId) }
    }

    /**
     * Unlike the image setters, this writes to the lateinit fields directly, so the views must
     * already be inflated, either by init or by an earlier runAfterInflate call.
     */
    fun setSMS(sms: Boolean) {
        this.smsBorder.isVisible = sms
        this.smsTag.isVisible = sms
    }

    /**
     * Has the same precondition as setSMS; loadInboxAvatar meets it by calling this inside
     * runAfterInflate.
     */
    fun setWithStory(withStory: Boolean) {
        this.storyBorder.isVisible = withStory
    }
}
