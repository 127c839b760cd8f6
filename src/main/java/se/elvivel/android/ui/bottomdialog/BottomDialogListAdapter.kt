/*
 * Shows BottomDialogItem rows in a RecyclerView. onCreateViewHolder inflates row_bottom_dialog and
 * gives the holder the adapter's listener as it is at that moment. onBindViewHolder fills the
 * title, the optional description and icon and the checked mark, and sets a click that sends the
 * bound item to that listener.
 */
package se.elvivel.android.ui.bottomdialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.RowBottomDialogBinding

class BottomDialogListAdapter : RecyclerView.Adapter<BottomDialogListAdapter.BottomDialogOptionListViewHolder>() {

    private val items = mutableListOf<BottomDialogItem>()
    var listener: BottomDialogItemSelectedListener? = null

    /**
     * Copies the list into the adapter's own storage and redraws all rows, so later edits to the
     * caller's list show only after another setItems.
     */
    fun setItems(list: List<BottomDialogItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].itemId.toLong()

    override fun onBindViewHolder(holder: BottomDialogOptionListViewHolder, position: Int) {
        val item = items[position]

        holder.titleView.setText(item.titleRes)

        holder.descriptionView.run {
            val descriptionRes = item.descriptionRes
            // Rows are recycled, so visibility is set in both branches; otherwise a reused row
            // could keep another item's description or icon state.
            if (descriptionRes == null) {
                setVisibleOrGone(false)
            } else {
                setVisibleOrGone(true)
                setText(descriptionRes)
            }
        }

        holder.checkedView.setVisibleOrGone(item.checked)

        holder.iconView.run {
            val iconRes = item.iconRes
            if (iconRes != null) {
                this.setImageDrawable(ContextCompat.getDrawable(this.context, iconRes))
                this.setVisibleOrGone(true)
            } else {
                this.setVisibleOrGone(false)
            }
        }

        holder.itemView.setOnClickListener {
            holder.listener?.onItemSelected(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomDialogOptionListViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_bottom_dialog, parent, false)
        // The listener is copied into each holder when the holder is created, so it must be set
        // before the list first lays out rows; a later assignment reaches only holders made after
        // it.
        return BottomDialogOptionListViewHolder(RowBottomDialogBinding.bind(itemView), listener)
    }

    class BottomDialogOptionListViewHolder(
        binding: RowBottomDialogBinding,
        val listener: BottomDialogItemSelectedListener?
    ) :
        RecyclerView.ViewHolder(binding.root) {
        val titleView = binding.txtTitle
        val descriptionView = binding.txtDescription
        val iconView = binding.imgIcon
        val checkedView = binding.imgChecked
    }
}
