/*
 * Shows one suggestion as a circular image, a title and a description, all filled by setData. If
 * the item has an image URL, Glide loads it circle-cropped and the initials label is hidden.
 * Otherwise the image is cleared and the title's initials show instead. A null item hides the
 * whole view.
 */
package se.elvivel.android.ui.inbox

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.net.toUri
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import se.elvivel.android.R
import se.elvivel.android.ui.common.image.initials

class InboxSuggestionBoxItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    val image: ImageView
    val title: TextView
    val description: TextView
    val profileLetters: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.inbox_suggestion_box_item, this, true)
        image = findViewById(R.id.item_image)
        title = findViewById(R.id.item_title)
        description = findViewById(R.id.item_description)
        profileLetters = findViewById(R.id.profile_letters)

        // In the layout editor preview, sample data is shown so the preview is not empty.
        if (isInEditMode) {
            setData(
                SuggestedItem(
                    "https://www.greekboston.com/wp-content/uploads/2015/02/thasos-greece-720x539.jpg".toUri(),
                    "Title",
                    "Description"
                )
            )
        }
    }

    fun setData(data: SuggestedItem?) {
        if (data == null) {
            // Returns early, so the child views keep whatever they last showed and are only
            // hidden.
            visibility = GONE
            return
        } else {
            visibility = VISIBLE
        }

        data.imageUrl?.let {
            Glide.with(image.context)
                .`as`(Drawable::class.java)
                .load(data.imageUrl)
                .transform(MultiTransformation(listOf(CircleCrop())))
                .into(image)

            profileLetters.visibility = GONE
        } ?: run {
            // Clearing the Glide target first cancels any earlier pending load, so it cannot fill
            // the image after it is emptied, e.g. when a reused view goes from an item with an
            // image to one without.
            Glide.with(image.context).clear(image)
            image.setImageDrawable(null)
            profileLetters.visibility = VISIBLE
            profileLetters.text = data.title?.initials()
        }

        // Null and empty text both hide the label, so blank fields take no space.
        title.visibility = if (data.title.isNullOrEmpty()) GONE else VISIBLE
        title.text = data.title

        description.visibility = if (data.description.isNullOrEmpty()) GONE else VISIBLE
        description.text = data.description
    }
}
