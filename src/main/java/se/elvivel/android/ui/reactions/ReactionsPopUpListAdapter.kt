/*
 * Shows a fixed list of reaction strings in a RecyclerView and gives the one equal to
 * reactionUsers.unicode a dark pill background. Each row passes its string to onClick, and the
 * list cannot change after construction.
 */
package se.elvivel.android.ui.reactions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.repository.ReactionUsers

class ReactionsPopUpListAdapter(
    private val reactionsList: List<String>,
    private val reactionUsers: ReactionUsers?,
    val onClick: (reaction: String) -> Unit
) :
    RecyclerView.Adapter<ReactionsPopUpListAdapter.ReactionsListItemHolder>() {

    class ReactionsListItemHolder(layoutView: View) : RecyclerView.ViewHolder(layoutView) {
        val reactionText: AppCompatTextView = layoutView.findViewById(R.id.reaction_text_view)
    }

    override fun getItemCount(): Int {
        return reactionsList.size
    }

    override fun onBindViewHolder(holder: ReactionsListItemHolder, position: Int) {
        val item = reactionsList[position]
        holder.apply {
            reactionText.run {
                text = item
                // Rows that don't match get a null background because holders are reused, so a
                // recycled row would otherwise keep the pill; with null reactionUsers, no row is
                // highlighted.
                background = if (reactionUsers?.unicode == item)
                    ContextCompat.getDrawable(context, R.drawable.pill_dark)
                else null
            }

            // The listener is set on every bind, so it always sends the string at the row's
            // current position.
            itemView.setOnClickListener applyOnClickListener@{
                onClick.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ReactionsListItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_reaction, parent, false)
        )
}
