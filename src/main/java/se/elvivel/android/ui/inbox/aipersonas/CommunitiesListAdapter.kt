/*
 * Shows AI personas in a RecyclerView, with the list kept in an AsyncListDiffer that diffs new
 * lists off the main thread. Each row binds name, description and avatar from the layout
 * item_community_ai_persona, and a tap goes to the listener that onCreateViewHolder hands to every
 * view holder.
 */
package se.elvivel.android.ui.inbox.aipersonas

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.db.entity.AiPersonaEntity

class CommunitiesListAdapter(
    private val onPersonaListener: OnAiPersonasListListener
) : RecyclerView.Adapter<CommunityListViewHolder>() {

    /**
     * Item count and binding both read differ.currentList, so new lists have to be submitted
     * through differ for the rows to change.
     */
    val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    companion object {
        // Rows with the same personaId count as one item that is rebound in place; any other field
        // change then makes contents differ and triggers a rebind.
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<AiPersonaEntity>() {

            // Compares the whole rows
            override fun areContentsTheSame(oldRow: AiPersonaEntity, newRow: AiPersonaEntity): Boolean {
                return oldRow == newRow
            }

            // Compares only the persona ids
            override fun areItemsTheSame(oldRow: AiPersonaEntity, newRow: AiPersonaEntity): Boolean {
                return oldRow.personaId == newRow.personaId
            }

        }
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun onBindViewHolder(holder: CommunityListViewHolder, position: Int) {
        val item = differ.currentList[position]
        // A fresh listener is set on each bind so that a recycled view reports the persona it now
        // shows, not an earlier one.
        val listener = View.OnClickListener { holder.onCommunityListener.onPersonaClicked(item) }
        holder.view.setOnClickListener(listener)

        holder.nameText.text = item.personaName
        holder.descriptionText.text = item.personaDescription
        val ctx = holder.view.context
        holder.avatarView.loadAvatarByChatType(ctx, CommunityListViewHolder.defaultType, item.avatarThumbnailUrl)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommunityListViewHolder {
        return CommunityListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_community_ai_persona, parent, false),
            onPersonaListener
        )
    }

}
