/*
 * Binds a fixed list of stickers to grid cells. Each cell loads the sticker's thumbnail through an
 * image request marked as a sticker attachment, and a tap passes that sticker to the optional
 * callback, which is skipped when null.
 */
package se.elvivel.android.ui.chatview.composemessage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.domain.Sticker
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.ui.common.image.SupertextImageRequest

class GridAdapterSticker(
  val imagesList: List<Sticker>,
  val onStickerClick: ((Sticker) -> Unit)?
) : RecyclerView.Adapter<GridAdapterSticker.ViewHolder>() {

  override fun getItemCount() = imagesList.size

  override fun getItemId(position: Int): Long = position.toLong()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return ViewHolder(inflater.inflate(R.layout.item_grid_sticker, parent, false))
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val sticker = imagesList[position]
    val request = SupertextImageRequest.fromContext(holder.image.context, sticker.thumbnailUrl)
    // The type is set on the options before loadIntoView, so the load uses it.
    request.options.attachmentType = AttachmentType.STICKER
    request.loadIntoView(holder.image)
    // The listener is replaced on every bind, so a recycled cell reports the sticker last bound to
    // it.
    holder.image.setOnClickListener {
      onStickerClick?.invoke(sticker)
    }
  }

  class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById<View>(R.id.image) as ImageView
  }
}
