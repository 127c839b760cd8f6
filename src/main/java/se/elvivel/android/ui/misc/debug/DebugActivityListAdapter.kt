/*
 * Shows the debug list in a RecyclerView, one row per DebugListItem. setItemList swaps in the
 * whole list, getItemViewType sorts separators from action rows, onCreateViewHolder inflates the
 * matching binding, and onBindViewHolder fills it in. Tapping an action row runs that item's own
 * listener and then the adapter-wide one.
 */
package se.elvivel.android.ui.misc.debug

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import se.elvivel.android.databinding.DebugActivityListItemBinding
import se.elvivel.android.databinding.DebugActivityListSeparatorBinding

/**
 * Lists the debug actions; separators are titles only. A tap runs the item's action, then tells
 * the OnAnyItemClickListener.
 */
class DebugActivityListAdapter : RecyclerView.Adapter<DebugActivityListAdapter.ViewHolder>() {

    interface OnAnyItemClickListener {
        fun onAnyItemClick(item: DebugListItem)
    }

    private var items: List<DebugListItem> = emptyList()
    private var onAnyItemClickListener: OnAnyItemClickListener? = null

    fun setItemList(items: List<DebugListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnAnyItemClickListener(listener: OnAnyItemClickListener) {
        onAnyItemClickListener = listener
    }

    /**
     * Separators are type 1 and every other item is type 0, and onCreateViewHolder relies on these
     * same two numbers.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is DebugListItemSeparator) 1 else 0

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            ViewHolder(DebugActivityListSeparatorBinding.inflate(inflater, parent, false))
        } else {
            ViewHolder(DebugActivityListItemBinding.inflate(inflater, parent, false))
        }
    }

    /**
     * A separator row gets only its title and no click listener, so a tap on it is never reported.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        when (val binding = holder.binding) {
            is DebugActivityListSeparatorBinding -> binding.root.text = item.title
            is DebugActivityListItemBinding -> {
                binding.root.text = item.title
                // The listener is set again on every bind, so a recycled row always acts for the
                // item now at its position.
                binding.root.setOnClickListener {
                    // With a null item listener the tap still reaches the adapter-wide listener.
                    item.listener?.onClick()
                    onAnyItemClickListener?.onAnyItemClick(item)
                }
            }
        }
    }

    class ViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)
}
