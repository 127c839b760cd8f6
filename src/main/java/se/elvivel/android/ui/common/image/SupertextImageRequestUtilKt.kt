/*
 * Translates SupertextImageRequestOptions into calls on any Glide RequestBuilder. Each function
 * changes the builder in place and returns nothing, so callers invoke them inside apply.
 * Placeholder and error calls overwrite earlier ones, so the caller's order decides the final
 * drawables.
 */
package se.elvivel.android.ui.common.image

import android.graphics.Bitmap
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import se.elvivel.android.R
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.chat.getChatIconRes
import se.elvivel.android.util.Size

/**
 * Applies transformations on a request based on specified
 * [SupertextImageRequestOptions]
 */
fun RequestBuilder<*>.applyTransformations(
    imageRequestOptions: SupertextImageRequestOptions
) {
    // Transformations run in list order: FitCenter, CenterCrop, rounded corners, circle crop, and
    // then square rounded corners.
    val transformations = mutableListOf<Transformation<Bitmap>>()
    if (imageRequestOptions.fitCenter) transformations.add(FitCenter())
    if (imageRequestOptions.centerCrop) transformations.add(CenterCrop())
    imageRequestOptions.roundedCorners?.let { transformations.add(it) }
    // showPlaceholder also causes a circle crop. For example, showPlaceholder true with
    // squareCorners false appends CircleCrop even when circleCrop is false.
    if (!imageRequestOptions.squareCorners &&
        (imageRequestOptions.circleCrop || imageRequestOptions.showPlaceholder)
    ) {
        transformations.add(CircleCrop())
    }
    if (imageRequestOptions.squareCorners) transformations.add(SquareRoundedCornersTransformation())
    // An empty list leaves any transformations already on the builder untouched.
    if (transformations.isNotEmpty()) this.transform(MultiTransformation(transformations))
}

/**
 * Applies attachment based styling on a request based on the specified
 * [AttachmentType]
 */
fun RequestBuilder<*>.applyAttachmentType(
    attachmentType: AttachmentType?
) {
    // A null type is a no-op. A "sticker" gets HIGH priority and the sticker placeholder, and
    // every other type gets NORMAL priority and -1.
    attachmentType?.let { type ->
        val typeName = type.typeName
        this
            .priority(if (typeName == "sticker") Priority.HIGH else Priority.NORMAL)
            .placeholder(
                when (typeName) {
                    "sticker" -> R.drawable.sticker_placeholder
                    "gif" -> -1
                    "video" -> -1
                    else -> -1
                }
            )
    }
}

/**
 * Applies placeholder styling on a request
 */
fun RequestBuilder<*>.applyPlaceholder(placeholderResId: Int) {
    // Negative ids are skipped. For example, the default -1 keeps whatever placeholder and error
    // drawables were set earlier.
    if (placeholderResId >= 0) this
        .placeholder(getChatIconRes(placeholderResId))
        .error(getChatIconRes(placeholderResId))
}

fun RequestBuilder<*>.applyOverrideSize(size: Size?) {
    // Only positive dimensions are applied. override makes Glide decode to that exact width and
    // height in pixels instead of the target's size.
    if (size != null && size.width > 0 && size.height > 0) {
        this.override(
            size.width, size.height
        )
    }
}
