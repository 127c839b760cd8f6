/*
 * Shows one media item as a page of the preview pager. The item comes from the "media" argument.
 * Glide loads the item's uri with the app logo as placeholder and GIF animation off. The item's
 * loaded thumbnail is a cheaper request that shows until the full image arrives. When mediaType is
 * 4, the image goes into a visible play button that starts the intent MediaUtils builds for the
 * uri; otherwise it goes into the image view.
 */
package se.elvivel.android.gallerypick.presentation.preview

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import by.kirich1409.viewbindingdelegate.viewBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.request.RequestOptions

import se.elvivel.android.R
import se.elvivel.android.databinding.PreviewBinding
import se.elvivel.android.gallerypick.domain.GalleryMedia
import se.elvivel.android.ui.common.BaseFragment

class PreviewFragment : BaseFragment(R.layout.preview) {
    private val viewBinding by viewBinding(PreviewBinding::bind)

    lateinit var visibleMedia: GalleryMedia

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate so visibleMedia is set before onViewCreated; a missing argument fails
        // at this cast.
        visibleMedia = arguments?.getSerializable("media") as GalleryMedia
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isVideo = visibleMedia.mediaType == 4
        val glide = Glide.with(this)
        val thumbnail = glide.`as`(Drawable::class.java).load(visibleMedia.uri).placeholder(R.drawable.main_logo).set(GifOptions.DISABLE_ANIMATION, true)
        // Full disk caching is applied only to the thumbnail requests below, not to the main uri
        // request.
        val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

        if (isVideo) {
            viewBinding.videoIcon.visibility = View.VISIBLE
            viewBinding.playButton.visibility = View.VISIBLE
            viewBinding.playButton.setOnClickListener {
                val videoPreviewIntent = MediaUtils.getVideoPreviewIntent(visibleMedia.uri)
                startActivity(videoPreviewIntent)
            }
            // For video the picture is drawn into the play button itself, and imageView is left
            // empty.
            thumbnail.thumbnail(glide.`as`(Drawable::class.java).load(visibleMedia.loadThumbnail(requireContext())).apply(requestOptions).set(GifOptions.DISABLE_ANIMATION, true)).into(viewBinding.playButton)
        } else {
            thumbnail.thumbnail(glide.`as`(Drawable::class.java).load(visibleMedia.loadThumbnail(requireContext())).apply(requestOptions).set(GifOptions.DISABLE_ANIMATION, true)).into(viewBinding.imageView)
        }
    }

    companion object
}
