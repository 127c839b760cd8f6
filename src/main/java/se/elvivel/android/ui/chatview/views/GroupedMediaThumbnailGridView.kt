/*
 * Shows each message of a media group as a rounded, center-cropped thumbnail cell inside an
 * inflated grid layout. The init block inflates the layout and finds the cell container. Callers
 * then call bindMediaCell once per cell, passing the id of a GroupedImageThumbnailView in that
 * layout. Each bind chooses an image source chain, sets the message and play icons and the
 * dimming, and routes the cell's clicks to the listener stored by setOnImagesGroupClickListener.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import se.elvivel.android.R
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.message.Message
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.ui.common.image.SupertextImageRequest

class GroupedMediaThumbnailGridView constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    /**
     * Passed to resolveUri to turn the message's attached file into a local Uri, which is null
     * when there is no local copy.
     */
    private val filePath = SupertextPath(context)
    lateinit var albumCellContainer: ViewGroup
    /** Number of cells of the grid layout now inflated in albumCellContainer (0 before the first). */
    var unusedIndex = 0
    private var onMediaGroupClickListener: OnMediaGroupClickListener? = null

    /**
     * viewId must name a GroupedImageThumbnailView inside this view, because findViewById is cast
     * to that type with no null check.
     */
    fun bindMediaCell(message: Message, viewId: Int, isImageGroup: Boolean) {
        val gridItemView: GroupedImageThumbnailView = findViewById(viewId)
        // The same dimension is used for all four corners, so every cell is rounded evenly.
        val albumCornerRadius = context.resources.getDimension(R.dimen.albumCellCornerRadius)
        val cornerRadius =
            CornerRadius(albumCornerRadius, albumCornerRadius, albumCornerRadius, albumCornerRadius)

        // Uri of the locally stored file, if any
        val thumbnailUri: Uri? =
            message.asThumbnail().requiredFile.resolveUri(filePath)

        // Is there a separate scaled version?
        val hasScaledUri = message.asThumbnail().getThumbnail() != null
        val thumbnailUrl: String? = message.asThumbnail().getThumbnail()?.imageUrl
        val fullImageUrl: String? = message.asThumbnail().getPreviewImage()?.imageUrl ?: thumbnailUrl
        // The local file is loaded directly only when no scaled thumbnail exists. A local file
        // together with a scaled thumbnail, or no local file at all, takes the chained path below.
        if (thumbnailUri != null && !hasScaledUri) {
            createImageRequest(
                context,
                thumbnailUri,
                false,
                cornerRadius
            ).loadIntoView(gridItemView.image)
        } else {
            // No local Uri, or a scaled version exists: load from the urls
            val scaledUriRequest =
                thumbnailUrl?.let {
                    createImageRequest(
                        context,
                        Uri.parse(it),
                        false,
                        cornerRadius
                    )
                }
            // When both exist, the chain becomes full image, then local file, then scaled url,
            // each shown until the next one arrives.
            val thumbnailUriRequest =
                thumbnailUri?.let { createImageRequest(context, thumbnailUri, false, cornerRadius) }

            // The local request, when present, takes priority over the scaled one
            scaledUriRequest?.let { thumbnailUriRequest?.setThumbnailRequest(it) }
            // The full image loads last, with the local file or scaled url shown until it arrives.
            // Non-image groups skip the memory cache. With no url at all there is nothing to load.
            fullImageUrl?.let { url ->
                createImageRequest(
                    context,
                    Uri.parse(url),
                    !isImageGroup,
                    cornerRadius
                ).apply {
                    // The cross-fade softens the swap from the placeholder request to the full
                    // image.
                    options.crossFade = true
                    (thumbnailUriRequest ?: scaledUriRequest)?.let { setThumbnailRequest(it) }
                    loadIntoView(gridItemView.image)
                }
            }
        }

        // The icon shows only for text that has at least one non-whitespace character, so "  "
        // counts as no text.
        val showMessageIcon = !message.text.isNullOrBlank()

        gridItemView.setMessageIconVisibility(showMessageIcon)
        gridItemView.setPlayIconVisibility(message.hasVideoAttachment())

        // Messages still sending or failed to send are drawn at half opacity. Every other message
        // gets full opacity back, which matters when a cell is bound again.
        gridItemView.alpha = if (message.isSending || message.isNotSent) 0.5f else 1f

        // The listener field is read at click time, so a listener set after binding still receives
        // clicks. While it is null, a click does nothing.
        gridItemView.setOnClickListener {
            onMediaGroupClickListener?.onMediaGroupClick(
                this,
                message
            )
        }
    }

    /**
     * Calls on this view never register the given listener. They clear any listener on
     * albumCellContainer instead, so clicks arrive only through the per-cell listeners.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        albumCellContainer.setOnClickListener(null)
    }

    fun setOnImagesGroupClickListener(listener: OnMediaGroupClickListener?) {
        onMediaGroupClickListener = listener
    }

    /**
     * The field order matches the argument order that createImageRequest passes to
     * setRoundedCorners.
     */
    data class CornerRadius(
        val topLeft: Float,
        val topRight: Float,
        val bottomRight: Float,
        val bottomLeft: Float
    )

    interface OnMediaGroupClickListener {
        fun onMediaGroupClick(view: GroupedMediaThumbnailGridView?, message: Message?)
    }

    companion object {
        private const val UNUSED_ZERO_VALUE = 0
        /**
         * Every request is center-cropped, typed as an image and rounded. The only differences
         * between requests are the source Uri, the corners and whether the memory cache is
         * skipped.
         */
        private fun createImageRequest(
            context: Context, uri: Uri, skipMemoryCache: Boolean,
            cornerRadius: CornerRadius
        ): SupertextImageRequest {
            val request = SupertextImageRequest.fromContextUri(context, uri)
            request.options.apply {
                this.skipMemoryCache = skipMemoryCache
                attachmentType = AttachmentType.IMAGE
                centerCrop = true
            }
            request.setRoundedCorners(
                cornerRadius.topLeft,
                cornerRadius.topRight,
                cornerRadius.bottomRight,
                cornerRadius.bottomLeft
            )
            return request
        }
    }

    /**
     * This block is declared last, so it runs after the property initializers above;
     * albumCellContainer is assigned here before any method can use it.
     */
    init {
        inflate(getContext(), R.layout.view_grouped_image_thumbnail_grid, this)
        albumCellContainer = findViewById(R.id.album_cell_container)
    }
}
