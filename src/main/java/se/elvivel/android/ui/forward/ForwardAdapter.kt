/*
 * Shows forward targets in a RecyclerView, keeping the displayed list in an AsyncListDiffer that
 * diffs each submitted list off the main thread. Each ForwardAction's messageType is its view
 * type: 0 inflates a header row with only a name, and any other value inflates an item row with
 * avatar, name, phone number, check mark and separator. Rows are matched across lists by timestamp
 * and redrawn when ForwardAction equality reports a content change. Clicking an item row hands its
 * ForwardAction to onItemClick; the adapter changes no selection itself.
 */
package se.elvivel.android.ui.forward

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.ui.common.CheckableImageView
import se.elvivel.android.ui.common.image.SupertextAvatarView

class ForwardAdapter(
    private val onItemClick: (forwardAction: ForwardAction) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the current list; callers must replace it through submitList, because every position
     * the adapter reads comes from differ.currentList.
     */
    val differ = AsyncListDiffer(this, diffCallback)

    override fun getItemCount() = differ.currentList.size

    override fun getItemId(position: Int): Long {
        return differ.currentList[position].timestamp
    }

    override fun getItemViewType(position: Int): Int {
        return differ.currentList[position].messageType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val forwardAction = differ.currentList[position]

        if (holder is ForwardItemViewHolder) {

            with(holder) {
                nameView.text = forwardAction.name
                checkBox.isChecked = forwardAction.selected
                val avatarView = avatarView
                // Clears the recycled holder's old image first, so a previous row's avatar is not
                // shown while the new one loads.
                avatarView.avatarView.setImageDrawable(null)
                // Rows with non-empty text get an avatar loaded by chat type; otherwise a letters
                // avatar is built from lastUpdated and the name, which must then be non-null.
                if (!TextUtils.isEmpty(forwardAction.text)) {
                    avatarView.loadAvatarByChatType(
                        avatarView.context,
                        forwardAction.messageType,
                        forwardAction.text
                    )
                } else {
                    avatarView.setLettersAvatarData(
                        forwardAction.lastUpdated,
                        forwardAction.name!!
                    )
                }

                val smsView = smsView

                val phoneNumberView = phoneNumberView
                // Recent-chat rows (type 1) hide the number and SMS icon; other item rows need a
                // non-null phone number and contact, and show the SMS icon only for contacts
                // marked isOther.
                if (forwardAction.messageType == 1) {
                    phoneNumberView.visibility = View.GONE
                    phoneNumberView.text = ""
                    smsView.visibility = View.GONE

                } else {
                    phoneNumberView.visibility = View.VISIBLE
                    phoneNumberView.text = forwardAction.phoneNumber!!.cleanPhoneNumber
                    smsView.visibility = if (forwardAction.contact!!.isOther) View.VISIBLE else View.GONE
                }

                // itemCount here is the adapter's count. Example: for [header, A, B, header, C], A
                // keeps its separator, B hides it because the next row is a header, and C hides it
                // as the last row.
                val itemCount = itemCount
                val separatorView = separatorView
                // No separator directly above a header row (view type 0)
                if (position == itemCount - 1 || position < itemCount - 1 && differ.currentList[position + 1].messageType == 0) {
                    separatorView.visibility = View.GONE
                } else {
                    separatorView.visibility = View.VISIBLE
                }

                // The listener captures the item bound now; rebinding the holder replaces it with
                // the new position's item.
                layout.setOnClickListener {
                    onItemClick(forwardAction)
                }

            }


        } else {

            (holder as ForwardHeaderViewHolder).nameView.text = forwardAction.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType != 0 -> ForwardItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.forward_chat_item, parent, false)
            )
            else -> ForwardHeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.forward_chat_header, parent, false)
            )
        }
    }

    class ForwardItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: RelativeLayout = itemView.findViewById(R.id.layout)
        val nameView: TextView = itemView.findViewById(R.id.name)
        val avatarView: SupertextAvatarView = itemView.findViewById(R.id.avatar)
        val phoneNumberView: TextView = itemView.findViewById(R.id.phone_number)
        val checkBox: CheckableImageView = itemView.findViewById(R.id.check_box)
        val separatorView: ImageView = itemView.findViewById(R.id.separator)
        val smsView: AppCompatImageView = itemView.findViewById(R.id.sms)
    }

    class ForwardHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = itemView.findViewById(R.id.name)
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<ForwardAction>() {
            override fun areItemsTheSame(
                oldForwardAction: ForwardAction,
                newForwardAction: ForwardAction
            ): Boolean {
                // Identity is the timestamp alone, so a row rebuilt with a flipped selected flag
                // is treated as the same row with changed content.
                return oldForwardAction.timestamp == newForwardAction.timestamp
            }

            override fun areContentsTheSame(
                oldForwardAction: ForwardAction,
                newForwardAction: ForwardAction
            ): Boolean {
                return oldForwardAction == newForwardAction
            }
        }
    }
}
