/*
 * Shows a list of selectable chips in a RecyclerView and tracks which ones are checked. The
 * adapter owns one insertion-ordered set of selected chips and hands that same set to every view
 * holder. A click in any row adds or removes its chip and then reports the whole set to the
 * optional listener. Binding reads membership in the set, so recycled rows show the current
 * selection. setItems seeds the set from initialCheckState only while it is still empty, so later
 * item lists keep what the user picked.
 */
package se.elvivel.android.ui.common.interests

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import se.elvivel.android.databinding.InterestChipListViewBinding

class ChipsListAdapter(
    val listener: OnInterestClickListener?,
) : RecyclerView.Adapter<ChipsListAdapter.ChipsListViewHolder>() {

    private var items: List<SelectableChip> = ArrayList()
    /**
     * Shared by reference with every view holder, so all rows edit one selection; iteration order
     * is the order in which chips were added.
     */
    val selectedChips: LinkedHashSet<SelectableChip> = LinkedHashSet()


    fun setItems(list: List<SelectableChip>) {
        items = list

        // Seeding only an empty set keeps user picks when the list is replaced; if nothing is
        // selected, a new list re-applies its initial states.
        if (selectedChips.isEmpty()) {
            selectedChips.addAll(items.filter { it.initialCheckState })
        }

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ChipsListViewHolder, position: Int) {
        val item = items[position]
        holder.bindView(item.name)
        // The checked state comes from the shared set, not from initialCheckState, so a reused
        // view cannot show a stale check.
        holder.bindChecked(item)
        holder.setOnClick(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ChipsListViewHolder {
        return ChipsListViewHolder(
            view = InterestChipListViewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            selectedPositions = selectedChips,
            onSelectionChanged = {
                listener?.onInterestsSelected(selectedChips)
            },
        )
    }

    class ChipsListViewHolder(
        view: InterestChipListViewBinding,
        selectedPositions: LinkedHashSet<SelectableChip>,
        val onSelectionChanged: () -> Unit
    ) : RecyclerView.ViewHolder(view.root) {

        companion object {
            const val ITEM_TYPE = 0
        }

        val selectedChips: MutableSet<SelectableChip> = selectedPositions

        private val chip = view.chip

        fun bindView(text: String) {
            chip.text = text
        }

        fun bindChecked(selectableChip: SelectableChip) {
            chip.isChecked = selectedChips.contains(selectableChip)
        }

        fun setOnClick(selectableChip: SelectableChip) {
            chip.setOnClickListener {
                // The set follows the chip's checked state as it reads when the click is handled.
                if (chip.isChecked) {
                    selectedChips.add(selectableChip)
                } else {
                    selectedChips.remove(selectableChip)
                }
                onSelectionChanged()
            }
        }
    }

    interface OnInterestClickListener {
        fun onInterestsSelected(selectedChips: LinkedHashSet<SelectableChip>)
    }

    /**
     * Data class equality covers all three fields, so two chips with the same id but a different
     * name or initial state are separate set entries.
     */
    data class SelectableChip(
        val initialCheckState: Boolean,
        val id: String,
        val name: String,
    )
}
