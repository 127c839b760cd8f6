/*
 * Shows a fixed list of AppSettingItem rows in a RecyclerView. getItemViewType passes each item's
 * type.viewType to onCreateViewHolder, which inflates the matching layout and holder;
 * onBindViewHolder then fills that holder from the item at the same position. Any viewType other
 * than those of the three shared instances throws.
 */
package se.elvivel.android.ui.appsettings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R

class AppSettingsItemsAdapter(
    private val list: List<AppSettingItem>
): RecyclerView.Adapter<ViewHolder>() {
    override fun getItemCount(): Int = list.size

    /**
     * For example, a Header item yields 1, so a header holder is created for it.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].type.viewType
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // Header rows use only titleRes; description, icon, separator and onClick are ignored for
        // them.
        when (holder) {
            is AppSettingHeaderHolder -> {
                holder.titleView.setTitle(item.titleRes)
            }

            is AppSettingItemHolder -> {
                // A null iconRes hides the icon and a null description hides the description text.
                holder.settingView.setTitle(item.titleRes)
                holder.settingView.setDescription(item.description)
                holder.settingView.setIcon(item.iconRes)
                holder.separator.setVisibleOrGone(item.showSeparator)
                // The listener is set even when onClick is null; the safe call then makes a tap do
                // nothing. Rebinding replaces the listener, so a recycled holder never keeps an
                // old row's action.
                holder.settingView.setOnClickListener { item.onClick?.invoke() }
            }

            is AppSettingLongTextHolder -> {
                holder.titleView.setText(item.titleRes)
                holder.textView.text = item.description
                holder.container.setOnClickListener { item.onClick?.invoke() }
            }

            else -> throw IllegalArgumentException("Invalid view holder type")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            AppSettingItemType.Header.instance.viewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.setting_header_view, parent, false)
                AppSettingHeaderHolder(view)
            }
            AppSettingItemType.Item.instance.viewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.setting_list_item_view, parent, false)
                AppSettingItemHolder(view)
            }
            AppSettingItemType.LongTextItem.instance.viewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.setting_long_text_view, parent, false)
                AppSettingLongTextHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Each holder looks up its child views once at creation, so binding does not search the view
     * tree again.
     */
    class AppSettingHeaderHolder(layoutView: View): ViewHolder(layoutView) {
        val titleView: SettingHeaderSimpleView = layoutView.findViewById(R.id.item)
    }

    class AppSettingItemHolder(layoutView: View): ViewHolder(layoutView) {
        val settingView: SettingItemSimpleView = layoutView.findViewById(R.id.item)
        val separator: View = layoutView.findViewById(R.id.list_separator)
    }

    class AppSettingLongTextHolder(layoutView: View): ViewHolder(layoutView) {
        val container: ConstraintLayout = layoutView.findViewById(R.id.container)
        val titleView: AppCompatTextView = layoutView.findViewById(R.id.title)
        val textView: AppCompatTextView = layoutView.findViewById(R.id.text)
    }
}
