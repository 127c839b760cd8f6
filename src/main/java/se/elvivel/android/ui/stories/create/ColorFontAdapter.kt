/*
 * Fills a RecyclerView with a mixed list of font, drawable-color and background-color choices,
 * held in an AsyncListDiffer that matches rows by id and then by data equality. getItemViewType
 * maps each item to a ViewType ordinal, and onCreateViewHolder uses that ordinal to pick the
 * holder class and layout. Font and drawable-color clicks report to the ItemClickListener and then
 * resubmit the list with only the tapped position selected, so the border moves once the diff is
 * applied. Background-color clicks only report to the listener.
 */
package se.elvivel.android.ui.stories.create

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R

class ColorFontAdapter(private val itemClickListener: ItemClickListener) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * The shared id is what the diff callback uses to decide whether two items are the same row
   * across list submissions.
   */
  sealed class ColorFontItem(open val id: Int) {
    abstract fun withSelected(selected: Boolean): ColorFontItem

    data class FontItem(override val id: Int, val typeface: Typeface, val selected: Boolean) :
      ColorFontItem(id) {
      override fun withSelected(selected: Boolean): ColorFontItem {
        return copy(selected = selected);
      }
    }

    data class ColorDrawItem(override val id: Int, val color: Int, val selected: Boolean) :
      ColorFontItem(id) {
      override fun withSelected(selected: Boolean): ColorFontItem {
        return copy(selected = selected);
      }
    }

    data class ColorBackgroundItem(override val id: Int, val color: Int) :
      ColorFontItem(id) {
      /**
       * Returns a ColorDrawItem with the same id and color, so after any selection pass a
       * background entry is rebound with the drawable-color holder and gets a border.
       */
      override fun withSelected(selected: Boolean): ColorFontItem {
        return ColorDrawItem(id = id, selected = selected, color = color)
      }
    }
  }

  companion object {
    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ColorFontItem>() {
      override fun areItemsTheSame(
        oldItem: ColorFontItem,
        newItem: ColorFontItem
      ): Boolean {
        return oldItem.id == newItem.id
      }

      override fun areContentsTheSame(
        oldItem: ColorFontItem,
        newItem: ColorFontItem
      ): Boolean {
        // Data-class equality includes selected, so flipping selection rebinds only the rows whose
        // flag actually changed.
        return oldItem == newItem
      }
    }

    enum class ViewType {
      TYPE_FONT, TYPE_COLOR_DRAW, TYPE_COLOR_BACKGROUND
    }

    /**
     * Declared as an extension on the adapter so the holder callbacks can reach the private
     * differ; for example, index 2 in a four-item list yields selected false, false, true, false.
     */
    private fun ColorFontAdapter.setSelectedIndex(index: Int) {
      differ.submitList(differ.currentList.mapIndexed { i, v -> v.withSelected(i == index) })
    }
  }

  /**
   * Diff results are dispatched to this adapter, and every accessor below indexes currentList,
   * which changes only when a diff is applied.
   */
  private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

  override fun getItemCount() = differ.currentList.size

  override fun getItemId(position: Int): Long {
    return differ.currentList[position].id.toLong()
  }

  override fun getItemViewType(position: Int): Int {
    return when (differ.currentList[position]) {
      is ColorFontItem.ColorDrawItem -> ViewType.TYPE_COLOR_DRAW.ordinal
      is ColorFontItem.ColorBackgroundItem -> ViewType.TYPE_COLOR_BACKGROUND.ordinal
      is ColorFontItem.FontItem -> ViewType.TYPE_FONT.ordinal
    }
  }

  /**
   * inTransaction is wrapped as a Runnable and passed to AsyncListDiffer, which runs it once the
   * new list is committed.
   */
  fun submitList(statuses: List<ColorFontItem>, inTransaction: (() -> Unit)?) {
    differ.submitList(statuses, inTransaction?.let { Runnable(it) })
  }

  fun setSelectedId(id: Int) {
    // Selects by id rather than by position; if no item has the given id, every item ends up
    // deselected.
    differ.submitList(differ.currentList.map { it.withSelected(it.id == id) })
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item = differ.currentList[position]

    when (item) {
      is ColorFontItem.ColorDrawItem -> {
        (holder as ItemDrawColorViewHolder).run {
          // The listener is reassigned on every bind, so it captures the item currently bound to
          // this holder.
          itemView.setOnClickListener {
            clickListener.onColorDrawClick(item)
            // The position is read at click time; if it is -1 because the holder is being removed,
            // no index matches and nothing stays selected.
            onColorSelected(bindingAdapterPosition)
          }
          colorView.backgroundTintList = ColorStateList.valueOf(item.color)

          selectBorder.visibility = if (item.selected) View.VISIBLE else View.GONE
        }
      }

      is ColorFontItem.ColorBackgroundItem -> {
        (holder as ItemBackgroundColorViewHolder).run {
          itemView.setOnClickListener {
            clickListener.onColorBackgroundClick(item)
          }
          colorView.backgroundTintList = ColorStateList.valueOf(item.color)
        }
      }

      is ColorFontItem.FontItem -> {
        (holder as ItemFontViewHolder).run {
          itemView.setOnClickListener {
            clickListener.onFontClick(item)
            onFontSelected(bindingAdapterPosition)
          }
          fontView.typeface = item.typeface

          selectBorder.visibility = if (item.selected) View.VISIBLE else View.GONE
        }
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // The integer viewType is an ordinal produced by getItemViewType, so the ViewType enum order
    // and this when must stay in step.
    val holder = when (viewType) {
      ViewType.TYPE_COLOR_BACKGROUND.ordinal -> {
        // Both color holders inflate the same layout; only the drawable variant looks up and
        // toggles select_border.
        ItemBackgroundColorViewHolder(
          LayoutInflater.from(parent.context)
            .inflate(R.layout.item_color_background_or_select, parent, false),
          itemClickListener,
        )
      }

      ViewType.TYPE_COLOR_DRAW.ordinal -> {
        ItemDrawColorViewHolder(
          LayoutInflater.from(parent.context)
            .inflate(R.layout.item_color_background_or_select, parent, false),
          itemClickListener,
          { index -> setSelectedIndex(index) },
        )
      }

      ViewType.TYPE_FONT.ordinal -> {
        ItemFontViewHolder(
          LayoutInflater.from(parent.context)
            .inflate(R.layout.item_font_select, parent, false),
          itemClickListener,
          { index -> setSelectedIndex(index) },
        )
      }

      else -> {
        // Any viewType that is not one of the three ordinals fails fast instead of creating a
        // holder.
        throw RuntimeException("Not supported type")
      }
    }

    return holder
  }

  /**
   * The holder stores its callbacks so that onBindViewHolder can attach fresh click handlers on
   * each bind.
   */
  class ItemFontViewHolder(
    view: View,
    val clickListener: ColorFontAdapter.ItemClickListener,
    val onFontSelected: (Int) -> Unit
  ) : RecyclerView.ViewHolder(view) {
    companion object {
      const val viewType = 0
    }

    val selectBorder: View = view.findViewById(R.id.select_border)
    val fontView: AppCompatTextView = view.findViewById(R.id.font)
  }

  class ItemDrawColorViewHolder(
    view: View,
    val clickListener: ColorFontAdapter.ItemClickListener,
    val onColorSelected: (Int) -> Unit
  ) : RecyclerView.ViewHolder(view) {
    companion object {
      const val viewType = 0
    }

    val selectBorder: View = view.findViewById(R.id.select_border)
    val colorView: View = view.findViewById(R.id.color)
  }

  class ItemBackgroundColorViewHolder(
    view: View,
    val clickListener: ColorFontAdapter.ItemClickListener
  ) : RecyclerView.ViewHolder(view) {
    companion object {
      const val viewType = 0
    }

    val colorView: View = view.findViewById(R.id.color)
  }

  /**
   * Implemented by the owner of the adapter; it is called before the adapter updates its own
   * selection.
   */
  interface ItemClickListener {
    fun onFontClick(item: ColorFontItem.FontItem)
    fun onColorDrawClick(item: ColorFontItem.ColorDrawItem)
    fun onColorBackgroundClick(item: ColorFontItem.ColorBackgroundItem)
  }
}
