/*
 * Implements Glide's bitmap request listener. Both the load-failed and the resource-ready callback
 * end by throwing NullPointerException, so neither callback returns a Boolean to Glide.
 */
package se.elvivel.android.ui.common.image

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

// Neither callback is wired to a receiver; any invocation fails.
class BitmapLoadedListener : RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean
    ): Boolean {
        Exception(e)
        throw NullPointerException()
    }

    /**
     * Nothing from the bitmap, model or data source is read before the throw.
     */
    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        throw NullPointerException()
    }
}
