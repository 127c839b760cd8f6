/*
 * Shows a paged list of chat messages with attachments and picks one of five row layouts for each
 * item from its attachment type. getItemViewType maps the type to a holder's viewType constant,
 * and for images, GIFs and videos it also uses the mediaHolderEnabled flag. onCreateViewHolder
 * then inflates the matching layout and holder, and onBindViewHolder passes the item to that
 * holder's bind. Every holder sends taps to the shared AttachmentHistoryClickListener; audio rows
 * also send seek bar changes, and file icons also send long clicks. DIFF_CALLBACK lets the paging
 * adapter match items by message id and rebind only rows whose message changed.
 */
package se.elvivel.android.ui.attachmenthistory

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.mitarix.utils.dpToPx
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.attachments.DocumentAttachment
import se.elvivel.android.domain.message.Message
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatview.views.ChatCircleProgressView
import se.elvivel.android.ui.chatview.views.FileIconView
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.util.extensions.formatFileSize
import se.elvivel.android.util.extensions.isNotNullOrBlank

/**
 * mediaHolderEnabled chooses between the detailed MediaHolder row and the plain MediaHolderSquare
 * tile for image, GIF and video items. The one listener passed in is shared by every holder this
 * adapter creates.
 */
class AttachmentHistoryAdapter(
    private val attachmentHistoryClickListener: AttachmentHistoryClickListener,
    private val mediaHolderEnabled: Boolean
) :
    PagingDataAdapter<Repository.MessageAndChatData, AttachmentHistoryAdapter.BindHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: BindHolder, position: Int) {
        // A null item is skipped without calling bind.
        getItem(position)?.let { item -> holder.bind(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindHolder {
        // Each branch must match a viewType constant returned by getItemViewType. Any other number
        // throws instead of returning a holder.
        return when (viewType) {
            MediaHolderSquare.viewType -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_media_square, parent, false)
                MediaHolderSquare(view, attachmentHistoryClickListener)
            }
            FileHolder.viewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_file, parent, false)
                FileHolder(view, attachmentHistoryClickListener)
            }
            AudioHolder.viewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_audio, parent, false)
                AudioHolder(view, attachmentHistoryClickListener)
            }
            LinkHolder.viewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_link, parent, false)
                LinkHolder(view, attachmentHistoryClickListener)
            }
            MediaHolder.viewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_media, parent, false)
                MediaHolder(view, attachmentHistoryClickListener)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Common base so onBindViewHolder can call bind without knowing the concrete holder. root is
     * the inflated row and takes the row-level click listeners.
     */
    abstract class BindHolder(val root: View) : RecyclerView.ViewHolder(root) {
        abstract fun bind(data: Repository.MessageAndChatData)


    }

    /**
     * Open so MediaHolder can reuse this bind through super.bind and replace loadThumbnail with
     * its own version.
     */
    open class MediaHolderSquare(view: View, private val attachmentHistoryClickListener: AttachmentHistoryClickListener) :
        BindHolder(view) {
        protected val attachmentImageView = view.findViewById<ImageView>(R.id.attachment_image)
        private val circleProgressBar = view.findViewById<ChatCircleProgressView>(R.id.circle_progress_bar)
        private val playButton = view.findViewById<ImageView>(R.id.play_button)

        override fun bind(data: Repository.MessageAndChatData) {
            // The listener is set again on every bind, so a recycled row reports the message it
            // shows now and not one it showed earlier.
            root.setOnClickListener {
                attachmentHistoryClickListener.onAttachmentClicked(data.message)
            }

            val message = data.message

            loadThumbnail(message)
            // The progress view gets the current message id on each bind, because recycled rows
            // move between messages.
            circleProgressBar.setMessageId(message.messageIds.id)

            val isVideo = message.attachment?.type == AttachmentType.VIDEO
            // Only video items show the play button. The call runs on every bind, so a row reused
            // from a video loses the button when it shows an image or GIF.
            playButton.setVisibleOrGone(isVideo)
        }

        /**
         * Builds a request for the remote thumbnail URL, fitted inside the view. If the thumbnail
         * has a file and that file resolves to a local URI, a second request for the local URI is
         * attached with setThumbnailRequest. A null URI leaves only the remote request.
         */
        protected open fun loadThumbnail(message: Message) {
            val attachmentThumbnail = message.asThumbnail()
            // The !! throws if the thumbnail or its imageUrl is null, so every media item reaching
            // this holder must carry one.
            SupertextImageRequest.fromContext(attachmentImageView.context, attachmentThumbnail.getThumbnail()?.imageUrl!!).also {
                it.options.fitCenter = true

                if (attachmentThumbnail.hasFile()) {
                    val localFileUri = message.attachment!!.requiredFile.resolveUri(
                        SupertextPath(attachmentImageView.context)
                    )
                    if (localFileUri != null) {
                        it.setThumbnailRequest(
                            SupertextImageRequest.fromContextUri(
                                attachmentImageView.context,
                                localFileUri
                            )
                        )
                    }
                }
                it.loadIntoView(attachmentImageView)
            }
        }

        companion object {
            const val viewType = 0
        }
    }

    /**
     * Wider media row. super.bind keeps the tile's image, click and play button behaviour, and
     * this class adds a sender line and a line with the type label and time.
     */
    class MediaHolder(view: View, attachmentHistoryClickListener: AttachmentHistoryClickListener) :
        MediaHolderSquare(view, attachmentHistoryClickListener) {
        private val sendingSource = view.findViewById<TextView>(R.id.media_name)
        private val mediaDetails = view.findViewById<TextView>(R.id.media_details)

        override fun bind(data: Repository.MessageAndChatData) {
            super.bind(data)

            val message = data.message

            // Own messages show the "you" string. Other senders are looked up in the chat's users,
            // and the !! throws if the sender is not in that list.
            val senderName = if (message.isOwnMessage()) {
                sendingSource.context.getString(R.string.you)
            } else {
                val sender = data.chat.users.getUserById(message.userId)!!
                sender.getDisplayName()
            }
            sendingSource.text = sendingSource.context.getString(R.string.sent_by, senderName)

            val type = message.attachment!!.type
            val typeLabel = type.getLabel(mediaDetails.context)

            // The time is relative to now, so a message received two hours earlier reads as "2
            // hours ago".
            val timeFormatted = DateUtils.getRelativeTimeSpanString(message.receivedAt.millis)

            mediaDetails.text = "${typeLabel} · $timeFormatted"
        }

        /**
         * Same loading steps as the parent, but the image is cropped to fill the view with equal
         * rounded corners. Here hasFile is checked on the attachment, and the local file is read
         * from the thumbnail.
         */
        override fun loadThumbnail(message: Message) {
            val attachmentThumbnail = message.asThumbnail()
            // A 5 dp radius, converted for the device and used for all four corners.
            val cornerRadiusPx = 5.dpToPx(attachmentImageView.context).toFloat()
            SupertextImageRequest.fromContext(attachmentImageView.context, attachmentThumbnail.getThumbnail()?.imageUrl!!).also {
                it.options.centerCrop = true
                it.setRoundedCorners(cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx)

                if (message.attachment!!.hasFile()) {
                    val localFileUri =
                        attachmentThumbnail.requiredFile.resolveUri(SupertextPath(attachmentImageView.context))
                    if (localFileUri != null) {
                        it.setThumbnailRequest(
                            SupertextImageRequest.fromContextUri(
                                attachmentImageView.context,
                                localFileUri
                            )
                        )
                    }
                }
                it.loadIntoView(attachmentImageView)
            }
        }

        companion object {
            const val viewType = 4
        }
    }

    /**
     * Document row. The first line holds the file name and the sender. The second line holds size,
     * extension and relative time. A FileIconView forwards both clicks and long clicks.
     */
    class FileHolder(view: View, private val attachmentHistoryClickListener: AttachmentHistoryClickListener) :
        BindHolder(view) {
        private val fileIcon = view.findViewById<FileIconView>(R.id.file_icon)
        private val fileName = view.findViewById<TextView>(R.id.file_name)
        private val fileDetails = view.findViewById<TextView>(R.id.file_details)

        override fun bind(data: Repository.MessageAndChatData) {
            val message = data.message
            // The cast throws if the attachment is null or is not a DocumentAttachment, so only
            // FILE items may be routed here.
            val attachment = message.attachment as DocumentAttachment

            root.setOnClickListener {
                attachmentHistoryClickListener.onAttachmentClicked(message)
            }

            val senderName = if (message.isOwnMessage()) {
                fileName.context.getString(R.string.you)
            } else {
                data.chat.users.getUserById(message.userId)!!.getDisplayName()
            }

            fileName.text = "${attachment.requiredFile.definedFileName} · ${
                fileName.context.getString(R.string.sent_by, senderName)
            }"

            val sizeFormatted = attachment.size.formatFileSize()

            // The extension is uppercased, so pdf shows as PDF.
            val fileType = attachment.requiredFile.fileType.extension.uppercase()

            val timeFormatted = DateUtils.getRelativeTimeSpanString(message.receivedAt.millis)

            fileDetails.text = "$sizeFormatted · $fileType · $timeFormatted"

            // The progress id is the message id as a string, the same id the media tile passes to
            // its progress view.
            fileIcon.setProgressId(message.messageIds.id.toString())
            fileIcon.setIcon(attachment.requiredFile.fileType.iconRes)
            // A new listener object is made on each bind, so it captures the message this row
            // currently shows.
            fileIcon.fileIconClickListener = object : FileIconView.FileIconClickListener {
                override fun onClick() {
                    attachmentHistoryClickListener.onAttachmentClicked(message)
                }

                override fun onLongClick() {
                    attachmentHistoryClickListener.onAttachmentLongClicked(message)
                }

            }
        }

        companion object {
            const val viewType = 1
        }
    }

    /**
     * Used for both AUDIO and MORSE items. Drawing is left to AudioAttachmentHistoryRowView, and
     * this holder only wires the callbacks.
     */
    class AudioHolder(view: View, private val attachmentHistoryClickListener: AttachmentHistoryClickListener) :
        BindHolder(view) {

        private val audioRow = view.findViewById<AudioAttachmentHistoryRowView>(R.id.audio_view)

        override fun bind(data: Repository.MessageAndChatData) {
            // Passes the row's seek bar changes to the adapter listener unchanged, along with the
            // row's message.
            val onAudioRowListener =
                object : AudioAttachmentHistoryRowView.OnAudioRowListener {
                    override fun onSeekBarProgressChanged(
                        message: Message,
                        seekBar: SeekBar,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        attachmentHistoryClickListener.onSeekBarProgressChanged(message, seekBar, progress, fromUser)
                    }
                }

            audioRow.setMessage(data, onAudioRowListener)

            root.setOnClickListener {
                attachmentHistoryClickListener.onAttachmentClicked(data.message)
            }
        }

        companion object {
            const val viewType = 2
        }
    }

    /**
     * Link preview row showing title, description, URL and an image or default drawable.
     */
    class LinkHolder(view: View, private val attachmentHistoryClickListener: AttachmentHistoryClickListener) :
        BindHolder(view) {
        private val linkName = view.findViewById<TextView>(R.id.url_name)
        private val linkDescription = view.findViewById<TextView>(R.id.url_description)
        private val linkUrl = view.findViewById<TextView>(R.id.url_link)
        private val urlImage = view.findViewById<ImageView>(R.id.link_icon)

        override fun bind(data: Repository.MessageAndChatData) {
            val attachment = data.message.asLink()

            root.setOnClickListener {
                attachmentHistoryClickListener.onAttachmentClicked(data.message)
            }

            // Title and description are hidden when null or blank, so a link with only a URL shows
            // no empty lines.
            linkName.setVisibleOrGone(attachment.getTitle().isNotNullOrBlank())

            linkDescription.setVisibleOrGone(attachment.getDescription().isNotNullOrBlank())

            linkName.text = attachment.getTitle()
            linkDescription.text = attachment.getDescription()
            linkUrl.text = attachment.url

            // With an image, it loads cropped with rounded corners and thumbnail_link set as
            // fallbackResId. Without an image, the drawable is set directly, which also replaces
            // any image left from a recycled row.
            if (attachment.hasImage()) {
                val cornerRadiusPx = 5.dpToPx(urlImage.context).toFloat()

                SupertextImageRequest.fromContext(urlImage.context, attachment.image!!.imageUrl).also {
                    it.options.centerCrop = true
                    it.options.fallbackResId = R.drawable.thumbnail_link
                    it.setRoundedCorners(cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx)
                }.loadIntoView(urlImage)
            } else {
                urlImage.setImageResource(R.drawable.thumbnail_link)
            }
        }

        companion object {
            const val viewType = 3
        }
    }

    companion object {
        /**
         * Used by PagingDataAdapter to compare old and new pages when computing list changes.
         */
        val DIFF_CALLBACK: DiffUtil.ItemCallback<Repository.MessageAndChatData> =
            object : DiffUtil.ItemCallback<Repository.MessageAndChatData>() {
                override fun areItemsTheSame(
                    oldMessage: Repository.MessageAndChatData,
                    newMessage: Repository.MessageAndChatData
                ): Boolean {
                    // Identity is the message id, so a changed message with the same id is updated
                    // in place rather than removed and inserted.
                    return oldMessage.message.messageIds.id == newMessage.message.messageIds.id
                }

                override fun areContentsTheSame(
                    oldMessage: Repository.MessageAndChatData,
                    newMessage: Repository.MessageAndChatData
                ): Boolean {
                    // Relies on Message equality, and a row is rebound only when this returns
                    // false. The chat half of the pair is not compared.
                    return oldMessage.message == newMessage.message
                }
            }
    }

    /**
     * Mapping: GIF, IMAGE and VIDEO give 4 when mediaHolderEnabled and 0 otherwise; FILE gives 1;
     * AUDIO and MORSE give 2; LINK gives 3. Any other type throws with the position in the
     * message, and so does a null item or a missing attachment.
     */
    override fun getItemViewType(position: Int): Int {
        val data = getItem(position)?.message?.attachment?.type
        return when {
            data == AttachmentType.GIF || data == AttachmentType.IMAGE || data == AttachmentType.VIDEO -> {
                if (mediaHolderEnabled) MediaHolder.viewType else MediaHolderSquare.viewType
            }
            data == AttachmentType.FILE -> FileHolder.viewType
            data == AttachmentType.AUDIO || data == AttachmentType.MORSE -> AudioHolder.viewType
            data == AttachmentType.LINK -> LinkHolder.viewType
            else -> throw IllegalArgumentException("Invalid type of data $position")
        }
    }

    /**
     * Each callback receives the Message of the row that raised it.
     */
    interface AttachmentHistoryClickListener {
        fun onAttachmentClicked(message: Message)
        fun onSeekBarProgressChanged(message: Message, seekBar: SeekBar, progress: Int, fromUser: Boolean)
        fun onAttachmentLongClicked(message: Message)
    }

}
