/*
 * Routes one View click to one of several handlers, chosen by typeClick. Each branch casts
 * containerClicked and view to the types that branch expects, so a caller must pair the code with
 * matching objects or the cast throws ClassCastException at click time. Codes 0 to 7 each name a
 * fixed target, and any other code treats containerClicked as a function taking ReactionUsers. The
 * clicked View v is never read.
 */
package se.elvivel.android.ui.png

import android.view.View
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.PngChatItem
import se.elvivel.android.repository.ReactionUsers
import se.elvivel.android.ui.competition.CompetitionVoteLayoutFileClickListener
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.ui.qr.personal.PersonalQRFragment
import se.elvivel.android.ui.reactions.ReactionsPopUpListAdapter
import se.elvivel.android.ui.reactions.ReactionsUsersListAdapter
import se.elvivel.android.ui.stories.create.ColorFontAdapter
import se.elvivel.android.util.views.CompetitionVoteLayout

// Shared click listener: typeClick selects how containerClicked and view are interpreted
class DispatchClickListener(val typeClick :Int, val containerClicked : Any, val view :Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(typeClick){
            // Code 0 forwards the chosen PngChatItem to the holder's listener, and the ?. call
            // skips the forward when listener is null.
            0 -> {val holder = containerClicked as PngListViewHolder
                holder.listener?.onPngSelected(view as PngChatItem)}

            1 -> {  val fragmentPersonalQR = containerClicked as PersonalQRFragment
                val id = view as ChatID
                // A fragment with no context gets an early return, so no chat is opened and its
                // activity is not finished.
                val context = fragmentPersonalQR.context ?: return
                // The chat task stack from openChatStack is started first. The hosting activity is
                // finished afterwards if it is still attached, which leaves the opened chat in its
                // place.
                LauncherActivity.openChatStack(context, id).startActivities()
                fragmentPersonalQR.activity?.finish() }
            2 -> {
               (containerClicked as ReactionsPopUpListAdapter).onClick(view as String)
            }

            3 -> {  (containerClicked as ReactionsUsersListAdapter).onItemClickListener(view as ReactionsUsersListAdapter.ReactionUser) }
            4 ->{ val holder = containerClicked as ColorFontAdapter.ItemBackgroundColorViewHolder
                holder.clickListener.onColorBackgroundClick(view as ColorFontAdapter.ColorFontItem.ColorBackgroundItem)}
            5 ->{ val holder = containerClicked as ColorFontAdapter.ItemDrawColorViewHolder
                holder.clickListener.onColorDrawClick(view as ColorFontAdapter.ColorFontItem.ColorDrawItem)
                // Codes 5 and 6 notify clickListener and then tell the holder that its own
                // bindingAdapterPosition was selected. Code 4 only notifies.
                holder.onColorSelected(holder.bindingAdapterPosition)}
            6 ->{
                val holder = containerClicked as ColorFontAdapter.ItemFontViewHolder
                holder.clickListener.onFontClick(view as ColorFontAdapter.ColorFontItem.FontItem)
                holder.onFontSelected(holder.bindingAdapterPosition)}
            7 ->{ val competitionVoteLayout = containerClicked as CompetitionVoteLayout
                competitionVoteLayout.openFile(view as CompetitionVoteLayoutFileClickListener)}
            else -> { (containerClicked as ((ReactionUsers) -> Unit))(view as ReactionUsers) }
        }
    }

}
