/*
 * Holds the mutable settings that SupertextImageRequest and the RequestBuilder extension functions
 * read when each load is built. A request overrides some defaults when it starts: placeholderResId
 * and fallbackResId become -1, and sizeMultiplier becomes 1f.
 */
package se.elvivel.android.ui.common.image

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.util.Size

/**
 * As a data class, equality also compares thumbnailRequest and roundedCorners.
 */
data class SupertextImageRequestOptions(
    var showPlaceholder: Boolean = false,
    var roundedCorners: GranularRoundedCorners? = null,
    var circleCrop: Boolean = false,
    var crossFade: Boolean = false,
    var thumbnailRequest: RequestBuilder<Drawable>? = null,
    var centerCrop: Boolean = false,
    var fitCenter: Boolean = false,
    var size: Size? = null,
    var attachmentType: AttachmentType? = null,
    var skipMemoryCache: Boolean = false,
    var squareCorners: Boolean = false,
    var diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.DATA,
    var sizeMultiplier: Float = 0f,
    var skipPlaceholder: Boolean = false,
    var placeholderResId: Int = 0,
    var fallbackResId: Int = 0,
    /** Load the first frame of a video. */
    var videoFrame: Boolean = false,
)
