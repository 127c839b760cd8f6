/*
 * Binds the list of public chats to rows: new lists pass through an AsyncListDiffer, whose current
 * list drives the item count and binding. Each row shows the chat name with a hash prefix on a
 * colored strip, and taps go to the listener the holder received at creation.
 */
package se.elvivel.android.ui.png

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.repository.PngChatItem
import se.elvivel.android.ui.common.image.colorFor

class PngListAdapter : RecyclerView.Adapter<PngListViewHolder>() {
    companion object {
        /**
         * Rows are matched and treated as unchanged by name alone, so an item whose other fields
         * change while its name stays the same is not rebound.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PngChatItem>() {
            override fun areItemsTheSame(oldRow: PngChatItem, newRow: PngChatItem): Boolean {
                return oldRow.name == newRow.name
            }

            override fun areContentsTheSame(oldRow: PngChatItem, newRow: PngChatItem): Boolean {
                return oldRow.name == newRow.name
            }
        }
    }

    var listener: OnPngListener? = null

    val asyncListDiffer = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun getItemCount(): Int {
        return asyncListDiffer.currentList.size
    }

    override fun onBindViewHolder(holder: PngListViewHolder, position: Int) {
        val item = asyncListDiffer.currentList[position]

        // Uses the holder's listener, captured in onCreateViewHolder, rather than the adapter's
        // current one.
        val dispatchListener = View.OnClickListener { holder.listener?.onPngSelected(item) }
        with (holder) {
            layoutView.setOnClickListener(dispatchListener)

            val chatName = item.name
            val color = chatName.colorFor("")
            colorView.setBackgroundColor(color)
            nameView.text = "#$chatName"
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PngListViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        val view = layoutInflater.inflate(R.layout.list_png, parent, false)
        return PngListViewHolder(view, listener)
    }
}
