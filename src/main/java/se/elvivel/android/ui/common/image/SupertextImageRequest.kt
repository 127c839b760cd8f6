/*
 * Builds Glide requests for one image Uri from a mutable options object. Callers adjust the
 * options through options { }, setSize, setRoundedCorners or setThumbnailRequest, and then call
 * loadBitmap, loadIntoView or downloadFile. Each load builds a fresh Glide builder at call time
 * and runs the options through the RequestBuilder extension functions, so settings made after a
 * load has started do not reach that load. The view path installs its own Glide listener. That
 * listener reports to an optional ImageRequestListener and, when loadedListener is set, starts a
 * background File request whose outcome is posted on the main thread.
 */
package se.elvivel.android.ui.common.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import se.elvivel.android.R
import se.elvivel.android.domain.chat.getChatIconRes
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.Size
import java.io.File

/**
 * Keeps the RequestManager and the Uri for the life of the instance. Only imageOptions changes
 * between loads.
 */
class SupertextImageRequest(
    private val requestManager: RequestManager, private val imageUri: Uri
) {
    /**
     * These values differ from the data class defaults. With placeholderResId at -1,
     * applyPlaceholder is skipped because it needs an id of 0 or more, and with fallbackResId at
     * -1 the fallback block is skipped. A sizeMultiplier of 1f asks for the full size.
     */
    private val imageOptions = SupertextImageRequestOptions().apply {
        placeholderResId = -1
        diskCacheStrategy = DiskCacheStrategy.DATA
        sizeMultiplier = 1f
        fallbackResId = -1
    }
    /**
     * Returns the same instance that the loads read, so changing its properties here also affects
     * later loads.
     */
    val options: SupertextImageRequestOptions get() = imageOptions

    // Sets the options in place; returns this request for chaining
    fun options(block: SupertextImageRequestOptions.() -> Unit): SupertextImageRequest = apply { imageOptions.block() }
    /**
     * Only the success path of getImageRequest reads this, so loadBitmap and downloadFile ignore
     * it.
     */
    var loadedListener: FileLoadedListener? = null

    /**
     * Returns a started FutureTarget. The caller waits on it for the decoded Bitmap.
     */
    fun loadBitmap(): FutureTarget<Bitmap> {
        val requestBuilder =
            requestManager.asBitmap()
                .diskCacheStrategy(imageOptions.diskCacheStrategy)
                .skipMemoryCache(imageOptions.skipMemoryCache)
                .apply {
                    // The return values inside apply are discarded, so these calls take effect by
                    // changing this builder in place.
                    sizeMultiplier(imageOptions.sizeMultiplier)
                    // With showPlaceholder set, the placeholder comes from getChatIconRes(0);
                    // otherwise it comes from placeholderResId.
                    if (imageOptions.showPlaceholder) {
                        placeholder(getChatIconRes(0))
                    } else {
                        placeholder(
                            getChatIconRes(imageOptions.placeholderResId)
                        )
                    }
                }
                .apply {
                    // Glide keeps only the last placeholder or error set, so this order decides
                    // which one wins. For example, with the defaults and a "gif" attachment,
                    // getChatIconRes(-1) is replaced by -1, applyPlaceholder is skipped, and -1
                    // remains.
                    applyTransformations(imageOptions)
                    // Asks the decoder for the frame at time 0, the start of the video.
                    if (imageOptions.videoFrame) frame(0)
                    applyAttachmentType(imageOptions.attachmentType)
                    applyPlaceholder(imageOptions.placeholderResId)
                    applyOverrideSize(imageOptions.size)
                    // A fallback id other than -1 overrides both the placeholder and the error
                    // drawable, because this runs after every other placeholder call.
                    imageOptions.fallbackResId.takeIf { it != -1 }?.let { res ->
                        this
                            .placeholder(res)
                            .error(imageOptions.fallbackResId)
                    }
                }

        // Unless applyOverrideSize set a size, the request is submitted without one.
        return requestBuilder.load(imageUri).submit()
    }

    /**
     * Returns an unstarted builder. Nothing loads until into() is called, or until another request
     * uses the builder as its thumbnail.
     */
    private fun getImageRequest(listener: ImageRequestListener? = null): RequestBuilder<Drawable> {
        val requestBuilder =
            requestManager.asDrawable()
                .apply {
                    // This error drawable is set first, so applyPlaceholder or the fallback id can
                    // replace it later in the chain.
                    error(R.drawable.placeholder_image)
                    skipMemoryCache(imageOptions.skipMemoryCache)
                    diskCacheStrategy(imageOptions.diskCacheStrategy)
                    sizeMultiplier(imageOptions.sizeMultiplier)
                    // dontAnimate marks GIF animation as disabled. The
                    // set(GifOptions.DISABLE_ANIMATION, false) at the end of the chain turns it
                    // back on, so animated GIFs still play.
                    dontAnimate()
                    // When thumbnailRequest is null, no thumbnail is attached.
                    thumbnail(imageOptions.thumbnailRequest)
                    if (imageOptions.showPlaceholder) {
                        placeholder(getChatIconRes(0))
                    } else {
                        placeholder(
                            getChatIconRes(imageOptions.placeholderResId)
                        )
                    }
                    // Fades over 300 ms. With cross-fading enabled, the placeholder fades out
                    // while the image fades in.
                    if (imageOptions.crossFade) {
                        transition(
                            DrawableTransitionOptions.withCrossFade(
                                DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true)
                                    .build()
                            )
                        )
                    } else {
                        dontAnimate()
                    }
                }
                .apply {
                    applyAttachmentType(imageOptions.attachmentType)
                    applyPlaceholder(imageOptions.placeholderResId)
                    applyOverrideSize(imageOptions.size)
                    applyTransformations(imageOptions)
                    imageOptions.fallbackResId.takeIf { it != -1 }?.let { res ->
                        this
                            .placeholder(res)
                            .error(imageOptions.fallbackResId)
                    }
                }
                .set(GifOptions.DISABLE_ANIMATION, false)
            // Runs after the whole chain, so it overrides every placeholder set above.
            if (imageOptions.skipPlaceholder) requestBuilder.placeholder(-1)

        // listener() replaces any listener set earlier on this builder rather than adding another
        // one.
        val builder = requestBuilder
            .listener(
                object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Both receivers get a new Exception that wraps the GlideException, which
                        // may be null.
                        listener?.onFailed(Exception(e))
                        loadedListener?.onError(Exception(e))
                        // Returning false lets Glide show the error drawable on the target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // onReady fires before the file work starts, so it does not wait for the
                        // file.
                        listener?.onReady()
                        // Repeats the same option chain on an asFile request for the same Uri.
                        // This runs only when a FileLoadedListener is set at the moment the
                        // drawable is ready.
                        loadedListener?.also { fileListener ->
                            requestManager.asFile()
                                .diskCacheStrategy(imageOptions.diskCacheStrategy)
                                .skipMemoryCache(imageOptions.skipMemoryCache)
                                .apply {
                                    sizeMultiplier(imageOptions.sizeMultiplier)
                                    if (imageOptions.showPlaceholder) {
                                        placeholder(getChatIconRes(0))
                                    } else {
                                        placeholder(
                                            getChatIconRes(imageOptions.placeholderResId)
                                        )
                                    }
                                }
                                .apply {
                                    applyAttachmentType(imageOptions.attachmentType)
                                    applyPlaceholder(imageOptions.placeholderResId)
                                    applyTransformations(imageOptions)
                                    applyOverrideSize(imageOptions.size)
                                    imageOptions.fallbackResId.takeIf { it != -1 }?.let { res ->
                                        this
                                            .placeholder(res)
                                            .error(imageOptions.fallbackResId)
                                    }
                                }
                                .let { fileRequest ->
                                    GlobalScope.launch {
                                        try {
                                            // GlobalScope.launch without a dispatcher runs on
                                            // Dispatchers.Default. get() blocks that worker until
                                            // the file is ready or the request fails, and the job
                                            // is not tied to any view or fragment lifecycle.
                                            val loadedFile: File? = fileRequest
                                                .load(imageUri)
                                                .listener(
                                                    object : RequestListener<File> {
                                                        override fun onResourceReady(
                                                            resource: File,
                                                            model: Any,
                                                            target: Target<File>,
                                                            dataSource: DataSource,
                                                            isFirstResource: Boolean
                                                        ): Boolean {
                                                            // Returning false lets the future complete normally
                                                            // with the file.
                                                            return false
                                                        }

                                                        override fun onLoadFailed(
                                                            e: GlideException?,
                                                            model: Any?,
                                                            target: Target<File>,
                                                            isFirstResource: Boolean
                                                        ): Boolean {
                                                            // Only logs. The failure still reaches get(), which
                                                            // throws into the catch below.
                                                            e?.printStackTrace()
                                                            return false
                                                        }
                                                    })
                                                .submit()
                                                .get()
                                            withContext(Dispatchers.Main) {
                                                // A file that is missing or unreadable is reported
                                                // as a caching error instead of being passed on.
                                                if (loadedFile != null && loadedFile.exists() && loadedFile.canRead()) {
                                                    fileListener.onFileLoaded(loadedFile)
                                                } else {
                                                    fileListener.onError(
                                                        RuntimeException(
                                                            "Failed to cache file"
                                                        )
                                                    )
                                                }
                                            }
                                        } catch (e: Exception) {
                                            // Failures from get(), such as a failed load or an
                                            // interruption, land here. This error callback is
                                            // delivered on the main thread as well.
                                            withContext(Dispatchers.Main) {
                                                fileListener.onError(Exception(e))
                                            }
                                        }
                                    }
                                }
                        }
                        // Returning false lets Glide set the drawable on the view itself, whatever
                        // the file step does.
                        return false
                    }
                }).load(imageUri)
        return builder
    }

    fun loadIntoView(view: ImageView) {
        // Passing a null listener means only loadedListener, if set, receives callbacks.
        loadIntoViewWithListener(view, null)
    }

    fun loadIntoViewWithListener(view: ImageView, listener: ImageRequestListener?) {
        // into() starts the load and binds it to the view. Glide cancels any earlier request on
        // the same view.
        getImageRequest(listener).into(view)
    }

    fun setSize(size: Size) {
        // Both sides must be positive. For example, Size(0, 200) logs and leaves the earlier size
        // in place.
        if (size.width > 0 && size.height > 0) {
            imageOptions.size = size
        } else {
            Logcat.e("Invalid size")
        }
    }

    fun setRoundedCorners(
        topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float
    ) {
        // Takes effect through applyTransformations on the next load. It is added after FitCenter
        // or CenterCrop and before any circle crop.
        imageOptions.roundedCorners = GranularRoundedCorners(topLeft, topRight, bottomRight, bottomLeft)
    }

    @Suppress("unused")
    fun setThumbnailRequest(request: SupertextImageRequest?) {
        // Builds the other request's builder now, so later changes to that request's options do
        // not affect this thumbnail. Passing null removes the thumbnail.
        imageOptions.thumbnailRequest = request?.getImageRequest()
    }

    companion object {
        /**
         * Downloads the specified SupertextImageRequest as a File
         */
        fun downloadFile(request: SupertextImageRequest): File {
            // Ignores the request's options and blocks the calling thread until the download ends.
            // Failures surface as exceptions from get().
            return request.requestManager.downloadOnly()
                .load(request.imageUri)
                .submit()
                .get()
        }

        fun fromContext(context: Context, imageUri: String): SupertextImageRequest {
            // Uri.parse does not validate the string, so a malformed value fails only when it is
            // loaded.
            return SupertextImageRequest(Glide.with(context), Uri.parse(imageUri))
        }

        fun fromView(view: View, imageUri: String): SupertextImageRequest {
            // The request follows the lifecycle Glide derives from the view.
            return SupertextImageRequest(Glide.with(view), Uri.parse(imageUri))
        }

        fun fromFragment(fragment: BaseFragment, imageUri: String): SupertextImageRequest {
            // Glide ties the request to the fragment's lifecycle.
            return SupertextImageRequest(Glide.with(fragment), Uri.parse(imageUri))
        }

        fun fromContextUri(context: Context, imageUri: Uri): SupertextImageRequest {
            // Same as fromContext, but takes an already parsed Uri.
            return SupertextImageRequest(Glide.with(context), imageUri)
        }

        fun fromFragmentUri(fragment: BaseFragment, imageUri: Uri): SupertextImageRequest {
            // Same as fromFragment, but takes an already parsed Uri.
            return SupertextImageRequest(Glide.with(fragment), imageUri)
        }
    }
}
