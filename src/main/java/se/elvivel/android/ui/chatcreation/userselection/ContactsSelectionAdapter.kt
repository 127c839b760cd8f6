/*
 * Binds a list of contacts into selectable rows, each with an avatar, a name, a phone number and
 * its type label, an SMS marker and a check box. The list lives in an AsyncListDiffer, and
 * DIFF_CALLBACK decides which rows change when a new list arrives. Tapping a row passes the
 * contact to contactClickListener and then redraws that row, so the check box reflects
 * contact.isSelected after the listener runs. Contacts whose number fails PhoneNumber.isPlausible
 * are shown with blank text.
 */
package se.elvivel.android.ui.chatcreation.userselection

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import se.elvivel.android.R
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.ui.common.CheckableImageView
import se.elvivel.android.ui.common.image.ImageRequestListener
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.librarycurrentuser.PhoneNumber

class ContactsSelectionAdapter(private val context: Context) :
    RecyclerView.Adapter<ContactsSelectionAdapter.ChatCreationViewHolder>() {

    /**
     * Holds the current list. getItemCount and onBindViewHolder read only differ.currentList, so
     * new lists must be submitted through differ.
     */
    val differ = AsyncListDiffer(this, DIFF_CALLBACK)
    var contactClickListener: OnContactClickListener? = null

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: ChatCreationViewHolder, position: Int) {
        val contact = differ.currentList[position]
        holder.container.setOnClickListener {
            contactClickListener?.onContactClick(contact)
            // Rebinds only this row, so the check box picks up contact.isSelected after the
            // listener has run.
            notifyItemChanged(position)
        }

        if (contact.avatarUrl != null) {
            // The avatar is loaded for a copy of the contact
            val contactCopy = Contact(ContactBuilder(contact))
            holder.avatar.load(context, contactCopy.avatarUrl, object : ImageRequestListener {
                override fun onFailed(e: Exception) {
                    // If the remote avatar fails to load, this falls back to letters built from
                    // the name and the cleaned number, as the no-URL branch does.
                    holder.avatar.setLettersAvatarDataFromPhone(
                        contactCopy.nicknameOrFallback,
                        contactCopy.phoneNumber?.cleanPhoneNumber
                    )
                }

                override fun onReady() {}
            })
        } else {
            holder.avatar.setLettersAvatarDataFromPhone(
                contact.nicknameOrFallback,
                contact.phoneNumber?.cleanPhoneNumber
            )
        }

        // Only plausible numbers get the name, number and colors filled in. Otherwise the text is
        // cleared, so a recycled row does not keep an earlier contact's values.
        val isValidPhoneNumber = PhoneNumber.isPlausible(contact.phoneNumber)
        with(holder) {
            if (isValidPhoneNumber) {
                val phoneTypeLabel = contact.getPhoneTypeLabel(context.resources)

                nameText.text = contact.nicknameOrFallback
                if (phoneTypeLabel.isNullOrBlank()) {
                    phoneNumberText.text = contact.phoneNumber!!.cleanPhoneNumber
                } else {
                    // For example, a cleaned number 0701234567 with the label Mobile shows as
                    // "0701234567 (Mobile)". A null or blank label shows just the number.
                    phoneNumberText.text =
                        "${contact.phoneNumber!!.cleanPhoneNumber} ($phoneTypeLabel)"
                }
                checkBox.setIconColor(R.color.green_700)
                nameText.setTextColor(Color.rgb(39, 39, 39))
                // The SMS marker appears only for contacts whose other flag is set.
                smsIcon.isVisible = contact.other
            } else {
                nameText.text = ""
                nameText.setTextColor(Color.rgb(39, 39, 39))
                phoneNumberText.text = ""
                smsIcon.isVisible = false
            }
        }
        // This is set on every bind, whatever the number check gives, so the box mirrors
        // isSelected.
        holder.checkBox.isChecked = contact.isSelected
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatCreationViewHolder {
        return ChatCreationViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_chat_creation_contact_selection,
                parent,
                false
            )
        )
    }

    class ChatCreationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ConstraintLayout = view.findViewById(R.id.container)
        val avatar: SupertextAvatarView = view.findViewById(R.id.avatar)
        val smsIcon: AppCompatImageView = view.findViewById(R.id.sms)
        val checkBox: CheckableImageView = view.findViewById(R.id.check_box)
        val nameText: TextView = view.findViewById(R.id.name)
        val phoneNumberText: TextView = view.findViewById(R.id.phone_number)
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Contact>() {
            // Compares isSelected as well as equality, so a change of selection alone counts as a
            // content change and the row is rebound.
            override fun areContentsTheSame(oldContactRow: Contact, newContactRow: Contact) =
                oldContactRow == newContactRow && oldContactRow.isSelected == newContactRow.isSelected

            // Row identity is the display name, so two contacts with the same display name are
            // treated as the same item.
            override fun areItemsTheSame(oldContactRow: Contact, newContactRow: Contact) =
                oldContactRow.displayName == newContactRow.displayName
        }
    }

    /**
     * Receives the tapped contact before the adapter redraws that row.
     */
    interface OnContactClickListener {
        fun onContactClick(contact: Contact)
    }
}
