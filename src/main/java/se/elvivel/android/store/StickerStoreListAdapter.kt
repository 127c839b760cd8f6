/*
 * Shows the store in a RecyclerView with one header row at position 0 followed by one row per
 * pack. Row type 0 is inflated as the header's ViewHolderHeader and wired to the header's
 * listener, and type 1 as a pack row with title, product id, preview image and a button. The
 * caller sets packs and must notify the adapter itself, because assigning the list triggers no
 * refresh.
 */
package se.elvivel.android.store

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import se.elvivel.android.R

import se.elvivel.android.communication.model.StickerStore
import se.elvivel.android.ui.common.image.SupertextImageRequest

class StickerStoreListAdapter(
    private val context: Context,
    private val header: StickerStoreHomeHeader
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var packs: List<StickerStore.StickerStorePack> = emptyList()

    /**
     * Receives the pack when a row's container is tapped; with no listener set, taps do nothing.
     */
    var onGetItButtonClickListener: OnGetItButtonClickListener? = null

    // The header row comes before the packs.
    override fun getItemCount(): Int = packs.size + 1

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the header, and these values match the check in onCreateViewHolder.
        return if (position == 0) 0 else 1
    }

    interface OnGetItButtonClickListener {
        fun onGetItClick(pack: StickerStore.StickerStorePack)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolderItem) {
            // Pack rows are offset by one for the header, so position 1 shows packs[0].
            val pack = packs[position - 1]
            holder.nameText.text = pack.title
            holder.artistText.text = pack.productId
            SupertextImageRequest.fromContext(
                context,
                pack.previewUrl.orEmpty()
            ).loadIntoView(holder.imageView)

            val text = pack.buttonText(context, false)
            holder.getItButton.text = text
            // Only the button's enabled state follows ownership; the container click stays active
            // for owned packs too.
            holder.getItButton.isEnabled = !pack.isOwned

            holder.containerLayout.setOnClickListener {
                onGetItButtonClickListener?.onGetItClick(pack)
            }
        } else {
            // Any holder that is not a pack row is cast to the header holder, and each of its
            // three banners reports a fixed id.
            holder as StickerStoreHomeHeader.ViewHolderHeader
            holder.glenngleniferHeader.setOnClickListener {
                header.listener?.onHeaderClick(1206L)
            }
            holder.catHeader.setOnClickListener {
                header.listener?.onHeaderClick(195L)
            }
            holder.bobbyHeader.setOnClickListener {
                header.listener?.onHeaderClick(500L)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.sticker_store_header, parent, false)
            header.ViewHolderHeader(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.sticker_store, parent, false)
            ViewHolderItem(view)
        }
    }

    inner class ViewHolderItem(view: View) : RecyclerView.ViewHolder(view) {
        val containerLayout: RelativeLayout = itemView.findViewById(R.id.container)
        val nameText: TextView = itemView.findViewById(R.id.name)
        val imageView: ImageView = itemView.findViewById(R.id.image)
        val artistText: TextView = itemView.findViewById(R.id.artist)
        val getItButton: Button = itemView.findViewById(R.id.get_it)
    }
}
