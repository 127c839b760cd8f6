/*
 * Builds the chat compose bar: a mentions-aware text field with camera, attach, gallery and send
 * buttons and a reply preview. Every edit of the field goes through handleTextChanged, which
 * formats the mention text with the injected MentionsRepository, recalculates the counter and send
 * button, and hands the result to actionsListener.onSendMessage. The flags isSmsMode, isLocked and
 * forceEnableSend together decide whether input counts as locked and how the send button looks.
 * updateCharacterCount sets the button's clickability and disabled background, and
 * updateSendButton then picks its icon without overriding that disabled state. Input starts
 * disabled until setInputEnabled(true) is called.
 */
package se.elvivel.android.ui.chatview.composemessage

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.linkedin.android.spyglass.mentions.Mentionable
import com.linkedin.android.spyglass.mentions.MentionsEditable
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver
import kotlinx.parcelize.Parcelize
import org.koin.java.KoinJavaComponent
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewInputMessageBinding
import se.elvivel.android.domain.user.User
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.repository.MentionsRepository

class InputMessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Resolved lazily through Koin, so the repository is first looked up on the first text change.
     */
    private val mentionRepository: MentionsRepository by KoinJavaComponent.inject<MentionsRepository>(MentionsRepository::class.java)

    /**
     * The setter is private, so callers replace the listener through setActionsListener; every
     * callback is invoked with ?., so events are dropped while it is null.
     */
    var actionsListener: InputMessageActionsListener? = null
        private set

    fun setActionsListener(actionsListener: InputMessageActionsListener) {
        this.actionsListener = actionsListener
    }

    val viewBinding: ViewInputMessageBinding

    /**
     * The displayed hint depends on isSmsMode at the moment of assignment: in SMS mode the value
     * is stored but the SMS placeholder is shown, and a later change of isSmsMode does not refresh
     * the hint, so isSmsMode must be set first.
     */
    var editTextHint: String = ""
        set(value) {
            field = value
            viewBinding.newMessage.hint = if (isSmsMode) context.getString(R.string.input_message_sms_placeholder) else value
        }

    /**
     * A plain field with no side effects; updateSendButton and updateCharacterCount must be called
     * afterwards for the icon, SMS tag and background to follow it.
     */
    var isSmsMode: Boolean = false

    var isLocked: Boolean = false

    /**
     * While true, updateCharacterCount leaves send clickable whatever the length or lock state;
     * each assignment re-evaluates the counter and button against the current text length.
     */
    var forceEnableSend = true
        set(value) {
            field = value
            updateCharacterCount(viewBinding.newMessage.length())
            updateSendButton()
        }

    var isMediaBlocked = false

    /**
     * Stored as false whenever input is locked, so assigning true while isLocked or isSmsMode
     * holds still stores false and the mic icon is never chosen.
     */
    var isEmptyTypedMessageMode: Boolean = true
        set(value) {
            field = value && !isInputLocked()
            updateSendButton()
        }

    val messageContainerWidth: Int
        get() = viewBinding.messageContainer.width

    init {
        // Attaches the inflated layout to this view, so its children exist before the listeners
        // below are wired to them.
        viewBinding = ViewInputMessageBinding.inflate(LayoutInflater.from(context), this, true)
        setupListeners()

        // The host must call setInputEnabled(true) before the user can type or use the attach,
        // gallery or send buttons.
        setInputEnabled(false)

        // The reply view hides even when no listener is set, because hiding does not depend on the
        // callback.
        viewBinding.replyView.setOnCloseClickListener {
            actionsListener?.onCloseAttachmentPreview()
            viewBinding.replyView.isGone = true
        }

        // Registers the field for rich content of every non-vCard supported MIME type; a received
        // item is forwarded as an attachment only while input is not locked.
        val supportedTypes = SupportedFileType.NON_VCARD_TYPES.map { it.mimeType }.toTypedArray()
        viewBinding.newMessage.run {
            ViewCompat.setOnReceiveContentListener(this, supportedTypes, ContentReceiver { uri, mimeType ->
                if (!isInputLocked()) {
                    actionsListener?.onAttachmentSelected(uri, mimeType)
                }
            })
        }

        isClickable = true
    }

    /**
     * Hides the camera and lets the field grow to 6 lines once any text exists; on empty text it
     * shows one line and the camera only when unlocked. For example, with forceEnableSend false,
     * length 601 disables send and turns the counter red, while length 450 shows "450/600" in
     * black with send enabled.
     */
    fun updateCharacterCount(length: Int) {
        if (length > 0) {
            viewBinding.cameraButton.isGone = true
            viewBinding.newMessage.maxLines = 6
        } else {
            viewBinding.cameraButton.isGone = isInputLocked()
            viewBinding.newMessage.maxLines = 1
        }

        // Show the counter when nearing the 600 character limit
        if (length > 400) {
            viewBinding.charactersCount.visibility = View.VISIBLE
            viewBinding.charactersCount.text = "$length/600"
        } else {
            viewBinding.charactersCount.visibility = View.GONE
        }

        // Disabling clears isClickable, which updateSendButton reads so that it keeps the disabled
        // background.
        if (!forceEnableSend &&
            (length > 600 || (isInputLocked() && length <= 0))
        ) {
            viewBinding.sendButton.setBackgroundResource(R.drawable.circle_disabled)
            viewBinding.sendButton.isClickable = false
            viewBinding.sendButton.isFocusable = false
            val textColor = resources.getColor(R.color.colorRedDark)
            viewBinding.charactersCount.setTextColor(textColor)
        } else {
            viewBinding.charactersCount.setTextColor(resources.getColor(R.color.colorMessageTextBlack))
            if (isSmsMode) {
                viewBinding.sendButton.setBackgroundResource(R.drawable.circle_background_sms)
            } else {
                viewBinding.sendButton.setBackgroundResource(R.drawable.circle_background_main)
            }
            viewBinding.sendButton.isClickable = true
            viewBinding.sendButton.isFocusable = true
        }
    }

    /**
     * The field and the attach and gallery buttons toggle together; send only has isEnabled
     * changed, since its clickability stays with updateCharacterCount, and the camera button is
     * left untouched.
     */
    fun setInputEnabled(enable: Boolean) {
        viewBinding.newMessage.run {
            isEnabled = enable
            isClickable = enable
            isLongClickable = enable
            isFocusable = enable
            isFocusableInTouchMode = enable
        }
        viewBinding.attachButton.apply {
            isEnabled = enable
            isClickable = enable
        }
        viewBinding.galleryButton.apply {
            isEnabled = enable
            isClickable = enable
        }
        viewBinding.sendButton.setEnabled(enable)
    }

    /**
     * SMS mode counts as locked, so in it the camera stays hidden on empty text and received
     * content is ignored.
     */
    fun isInputLocked(): Boolean {
        return isLocked || isSmsMode
    }

    fun isMediaLocked(): Boolean {
        return isMediaBlocked || isSmsMode
    }

    /**
     * The mic icon appears only when not in SMS mode, not locked and the message is empty;
     * otherwise the send icon appears. The background is refreshed only while the button is
     * clickable, so this must run after updateCharacterCount, the order used by handleTextChanged
     * and the forceEnableSend setter.
     */
    fun updateSendButton() {
        viewBinding.sendButton.setImageResource(
            if (!isSmsMode &&
                isEmptyTypedMessageMode &&
                !isLocked
            ) {
                R.drawable.ic_mic
            } else {
                R.drawable.ic_send
            }
        )
        viewBinding.smsTag.isVisible = isSmsMode
        if (!viewBinding.sendButton.isClickable) {
            // Keeps the disabled background set by updateCharacterCount.
        } else if (isSmsMode) {
            viewBinding.sendButton.setBackgroundResource(R.drawable.circle_background_sms)
        } else {
            viewBinding.sendButton.setBackgroundResource(R.drawable.circle_background_main)
        }
    }

    /**
     * Copies any visibility change of this view or an ancestor onto the text field.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        viewBinding.newMessage.visibility = visibility
    }

    private fun setupListeners() {
        // Every button gets the same listener type bound to this view, told apart by a distinct
        // integer.
        viewBinding.sendButton.setOnClickListener(InputMessageClickListener(this, 0))
        // Suggestions only start from an explicit "@"
        viewBinding.newMessage.setTokenizer(
            WordTokenizer(
                WordTokenizerConfig.Builder()
                    .setMaxNumKeywords(4)
                    .setThreshold(Int.MAX_VALUE)
                    .setExplicitChars("@")
                    .build()
            )
        )

        viewBinding.newMessage.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // Every edit reformats the mentions text, refreshes the counter and send
                    // button, then hands the text to the listener as the message preview.
                    handleTextChanged(this@InputMessageView, editable)
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            },
        )
        viewBinding.cameraButton.setOnClickListener(InputMessageClickListener(this, 1))
        viewBinding.attachButton.setOnClickListener(InputMessageClickListener(this, 2))
        viewBinding.galleryButton.setOnClickListener(InputMessageClickListener(this, 3))
    }

    fun setMentionsListeners(queryTokenReceiver: QueryTokenReceiver) {
        viewBinding.newMessage.setQueryTokenReceiver(queryTokenReceiver)
    }

    fun setSuggestionsVisibilityListener(suggestionsVisibilityManager: SuggestionsVisibilityManager) {
        viewBinding.newMessage.setSuggestionsVisibilityManager(suggestionsVisibilityManager)
    }

    /**
     * Focuses the field and appends a space after the mention so typing continues past it; the
     * append fires the text watcher, so the listener receives updated data.
     */
    fun insertMention(mentionable: Mentionable) {
        viewBinding.newMessage.run {
            insertMention(mentionable)
            requestFocus()
            append(" ")
        }
    }

    /**
     * Moves the cursor to the end after replacing the content; the text watcher runs for the new
     * content.
     */
    fun setText(mentionsEditable: MentionsEditable) {
        viewBinding.newMessage.run {
            setText(mentionsEditable)
            setSelection(length())
        }
    }

    @Parcelize
    class UserMentionable(val user: User) : Mentionable {
        override fun getSuggestibleId(): Int = user.userId.toInt()

        // Backspace into a mention removes the whole name.
        override fun getDeleteStyle(): Mentionable.MentionDeleteStyle = Mentionable.MentionDeleteStyle.FULL_DELETE

        override fun getSuggestiblePrimaryText(): String {
            return user.getDisplayName()
        }

        /**
         * PARTIAL yields the first word only when the display name has more than one, e.g. "Anna
         * Berg" gives "Anna" but "Anna" gives ""; NONE gives "" and every other mode the full
         * name.
         */
        override fun getTextForDisplayMode(mode: Mentionable.MentionDisplayMode): String {
            return when (mode) {
                Mentionable.MentionDisplayMode.NONE -> ""
                Mentionable.MentionDisplayMode.PARTIAL -> {
                    user.getDisplayName().split(" ".toRegex()).let { names ->
                        if (names.size > 1) {
                            names[0]
                        } else {
                            ""
                        }
                    }
                }
                else -> {
                    return user.getDisplayName()
                }
            }
        }

        /**
         * Equality and hash depend only on the wrapped user, so two wrappers of equal users count
         * as the same mention.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UserMentionable) return false
            return user == other.user
        }

        override fun hashCode(): Int {
            return user.hashCode()
        }
    }

    /**
     * Only onReplyCleared has a default body; implementers must supply all the other callbacks.
     */
    interface InputMessageActionsListener {
        fun onPhotoClicked()
        fun onAttachClicked()
        fun onMicClicked()
        fun onMediaClicked()
        fun onSendClicked()
        fun onAttachmentSelected(uri: Uri, mimeType: String)
        fun onCloseAttachmentPreview()
        fun onAttachmentRemoved()
        fun onTextInputClicked()
        fun onSendMessage(data: SendMentionTextData)
        fun onReplyCleared() {}
    }

    /**
     * Equality and hash cover all three fields; the one-argument constructor builds plain text
     * with no mentioned users and a null reachTextMessage.
     */
    class SendMentionTextData(
        val usersStId: List<String>,
        val text: String,
        val reachTextMessage: String?,
    ) {
        constructor(text: String) : this(emptyList(), text, null)

        override fun toString(): String {
            return "SendMentionTextData(text=$text, reachTextMessage=$reachTextMessage, usersStId=$usersStId)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SendMentionTextData) return false
            if (text != other.text) return false
            if (reachTextMessage != other.reachTextMessage) return false
            if (usersStId != other.usersStId) return false
            return true
        }

        override fun hashCode(): Int {
            var result = text.hashCode()
            result = 31 * result + (reachTextMessage?.hashCode() ?: 0)
            result = 31 * result + usersStId.hashCode()
            return result
        }
    }

    private companion object {
        /**
         * Formatting runs before the UI update, so onSendMessage receives data from the same text
         * the counter measured; a null editable counts as length 0.
         */
        private fun handleTextChanged(view: InputMessageView, editable: Editable?) {
            val data = view.mentionRepository.formatTextBeforeSind(
                view.viewBinding.newMessage.mentionsText
            )
            view.updateCharacterCount(editable?.length ?: 0)
            view.updateSendButton()
            view.actionsListener?.onSendMessage(data)
        }
    }
}
