/*
 * Creates row view holders from the locale_selection_list_item_new layout, inflated without being
 * attached to the parent. Each holder looks up the row's container and a languageName text view,
 * and only languageName is exposed for binding.
 */
package se.elvivel.android.ui.locale

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R

class SimpleLocaleSelectionAdapter() : RecyclerView.Adapter<SimpleLocaleSelectionAdapter.LocaleItemViewHolder>() {
    class LocaleItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val language: LinearLayoutCompat = itemView.findViewById(R.id.container)
        val languageName: TextView = itemView.findViewById(R.id.language_name)
    }

    override fun getItemCount(): Int = TODO()

    override fun onBindViewHolder(holder: LocaleItemViewHolder, position: Int): Unit = TODO()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocaleItemViewHolder =
        LocaleItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.locale_selection_list_item_new,
                parent,
                false
            )
        )
}
