/*
 * Lists status strings in a RecyclerView whose data lives only in an AsyncListDiffer. Callers
 * submit lists to differ, it works out the changes off the main thread and notifies this adapter,
 * and getItemCount and onBindViewHolder both read differ.currentList. Row taps reach the listener
 * through each holder.
 */
package se.elvivel.android.ui.appsettings.editaccount

import android.view.LayoutInflater.from
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R

class UserStatusesAdapter(private val userStatusClickListener: UserStatusClickListener) :
    RecyclerView.Adapter<UserStatusesAdapter.MediaHolder>() {

    data class AdapterStatus(val id: Long, val status: String)

    interface UserStatusClickListener {
        fun onStatusClicked(status: AdapterStatus)
    }

    companion object {
        /**
         * Rows count as the same item when ids match; their contents are compared with data-class
         * equality on id and status, so new text under an existing id rebinds that row instead of
         * replacing it.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<AdapterStatus>() {
            override fun areItemsTheSame(oldStatus: AdapterStatus, newStatus: AdapterStatus) =
                oldStatus.id == newStatus.id

            override fun areContentsTheSame(oldStatus: AdapterStatus, newStatus: AdapterStatus) =
                oldStatus == newStatus
        }
    }

    override fun getItemCount() = differ.currentList.size

    override fun getItemId(position: Int) = differ.currentList[position].id

    override fun onBindViewHolder(
        holder: MediaHolder,
        position: Int
    ) {
        // run makes the bound AdapterStatus the receiver, so this in the click lambda is the item,
        // and resetting the listener on each bind keeps recycled holders reporting their current
        // item.
        differ.currentList[position].run {
            holder.itemView.setOnClickListener {
                holder.userStatusClickListener.onStatusClicked(this)
            }
            holder.statusText.text = status
        }
    }

    /**
     * Public so the fragment can submit lists straight to the differ, which passes its updates to
     * this adapter.
     */
    val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MediaHolder(
            from(parent.context).inflate(
                R.layout.rec_item_user_status,
                parent,
                false
            ), userStatusClickListener
        )

    class MediaHolder(view: View, val userStatusClickListener: UserStatusClickListener) :
        RecyclerView.ViewHolder(view) {
        val statusText: TextView = view.findViewById(R.id.status_text)

        companion object {
            const val viewType = 0
        }
    }
}
