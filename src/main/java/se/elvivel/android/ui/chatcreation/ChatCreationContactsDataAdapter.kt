/*
 * Shows contacts in a RecyclerView as two sorted sections, app users and others, with header rows
 * between them. setContacts sorts the given list with ContactNameSmsComparator, turns it into rows
 * that each pair a contact with a view type, and replaces the stored rows in one step. The
 * framework then reads each row's type through getItemViewType, onCreateViewHolder inflates a
 * header or contact layout for that type, and onBindViewHolder fills the holder and wires clicks
 * to the two constructor callbacks. The stored rows change only through setContacts.
 */
package se.elvivel.android.ui.chatcreation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import java.util.Collections
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.chatcreation.ChatCreationContactsDataAdapter.ContactDataRowType.Companion.VIEW_TYPE_CONTACT
import se.elvivel.android.ui.chatcreation.ChatCreationContactsDataAdapter.ContactDataRowType.Companion.VIEW_TYPE_HEADER
import se.elvivel.android.ui.chatcreation.ChatCreationContactsDataAdapter.ContactDataRowType.Companion.VIEW_TYPE_HEADER_INVITE
import se.elvivel.android.ui.common.image.ImageRequestListener
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.librarycurrentuser.PhoneNumber

class ChatCreationContactsDataAdapter(
    val context: Context,
    val onContactClick: (Contact) -> Unit,
    val onInviteClick: (phoneNumber: String?) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Sole backing list for the item count, view types and binding, rebuilt in full on each
     * setContacts call.
     */
    private val rows = mutableListOf<ContactDataRowType>()

    /**
     * Sorts the caller's list in place. Example: Bo (other), Al (user), Cy (user) sorts to Al, Cy,
     * Bo; with selfSelectable the rows are header(Al), Al, Cy, invite header(Bo), Bo, which is
     * five rows; without it they are Al, Cy, invite header(Bo), Bo.
     */
    fun setContacts(contacts: MutableList<Contact>, selfSelectable: Boolean) {
        // An empty list clears the rows shown before and returns early.
        if (contacts.isEmpty()) {
            this.rows.clear()
            notifyDataSetChanged()
            return
        }
        // Rows are built in a local list first, so the adapter never holds a half-built list.
        val rows = mutableListOf<ContactDataRowType>()

        Collections.sort(contacts, ContactNameSmsComparator())
        // Starting from the first contact's flag means the loop adds no header before the first
        // contact; that first header comes only from the selfSelectable branch.
        var currentCell = contacts[0].isOther
        if (selfSelectable) {
            rows.add(
                ContactDataRowType(
                    contact = contacts[0],
                    viewType = if (contacts[0].isOther) VIEW_TYPE_HEADER_INVITE else VIEW_TYPE_HEADER
                )
            )
        }
        // A header row is inserted wherever the sorted list switches between app users and others
        contacts.forEach { contact: Contact ->
            if (contact.isOther != currentCell) {
                // The header row takes the contact that opens the new section, but header binding
                // never reads that contact.
                currentCell = contact.isOther
                rows.add(
                    ContactDataRowType(
                        contact = contact,
                        viewType = if (contact.isOther) VIEW_TYPE_HEADER_INVITE else VIEW_TYPE_HEADER
                    )
                )
            }
            rows.add(ContactDataRowType(contact = contact))
        }
        // Swapped in and announced as a full change, because rows can be added or removed anywhere
        // in the list.
        this.rows.clear()
        this.rows.addAll(rows)
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = rows[position].viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both the type and the row come from rows[position], so they always describe the same
        // row.
        val viewType = getItemViewType(position)
        val contactDataRowType = rows[position]

        when (viewType) {
            VIEW_TYPE_CONTACT -> {
                // The cast holds because onCreateViewHolder inflates a contact holder for this
                // type.
                holder as ContactDataViewHolder
                val contactData = contactDataRowType.contact
                // The listener is set again on every bind because holders are recycled across
                // contacts.
                holder.container.setOnClickListener { onContactClick(contactData) }

                val avatarUri = contactData.trimmedName

                // If the load fails, onFailed falls back to the same letters avatar that the else
                // branch sets directly.
                if (avatarUri != null) {
                    holder.avatar.load(
                        context = context,
                        imageUrl = avatarUri,
                        listener = object : ImageRequestListener {
                            override fun onReady() {}

                            override fun onFailed(exception: Exception) {
                                holder.avatar.setLettersAvatarDataFromPhone(
                                    contactData.nicknameOrFallback,
                                    contactData.phoneNumber?.cleanPhoneNumber
                                )
                            }
                        },
                    )
                } else {
                    holder.avatar.setLettersAvatarDataFromPhone(
                        contactData.nicknameOrFallback,
                        phone = contactData.phoneNumber?.cleanPhoneNumber
                    )
                }

                holder.name.text = contactData.nicknameOrFallback
                // Both colours are set explicitly, so a recycled row never keeps the colour of the
                // contact it showed before.
                holder.name.setTextColor(
                    if (contactData.isFavorite) {
                        ContextCompat.getColor(holder.name.context, R.color.add_cell_text_color)
                    } else {
                        ContextCompat.getColor(holder.name.context, R.color.list_cell_text_color)
                    }
                )

                holder.adminBadge.visibility = if (contactData.isDeleted) View.VISIBLE else View.GONE

                val phoneNumber = contactData.phoneNumber
                // The !! below relies on this check passing. The else branch clears the text, so a
                // recycled row shows no stale number.
                if (PhoneNumber.isPlausible(phoneNumber)) {
                    holder.phoneNumber.text = phoneNumber!!.cleanPhoneNumber
                    holder.phoneNumber.setVisibleOrGone(true)
                } else {
                    holder.phoneNumber.text = ""
                    holder.phoneNumber.setVisibleOrGone(false)
                }
            }

            VIEW_TYPE_HEADER, VIEW_TYPE_HEADER_INVITE -> {
                holder as HeaderDataViewHolder
                val infoIcon = holder.infoIcon
                val title = holder.title
                // Only the others header sends null to onInviteClick.
                if (viewType == VIEW_TYPE_HEADER_INVITE) {
                    title.setText(R.string.contacts_others)
                    infoIcon.setOnClickListener { onInviteClick(null) }
                } else {
                    // The app name is formatted into the section title resource.
                    title.text = String.format(
                        title.context.getString(R.string.chat_data_app_users_title),
                        title.context.getString(R.string.app_name)
                    )
                    infoIcon.setOnClickListener { onInviteClick(holder.title.text.toString()) }
                }
            }
        }
    }

    /**
     * Unknown view types fall back to the contact layout.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = when (viewType) {
        VIEW_TYPE_CONTACT ->
            ContactDataViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.adapter_cell_new_conversation_contact,
                        parent,
                        false
                    )
            )

        VIEW_TYPE_HEADER, VIEW_TYPE_HEADER_INVITE ->
            HeaderDataViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_cell_header, parent, false)
            )

        else ->
            ContactDataViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.adapter_cell_new_conversation_contact,
                        parent,
                        false
                    )
            )
    }


    // Orders app users before others, then by display name
    class ContactNameSmsComparator : Comparator<Contact> {
        override fun compare(o1: Contact, o2: Contact): Int {
            // Boolean.compareTo puts false before true, so app users (isOther false) sort ahead of
            // others. Ties are broken by nicknameOrFallback, e.g. "Al" before "Bo".
            val result = o1.isOther.compareTo(o2.isOther)
            return if (result == 0) {
                return o1.nicknameOrFallback.compareTo(o2.nicknameOrFallback)
            } else {
                result
            }
        }
    }


    /**
     * The type defaults to a plain contact row; header rows pass one of the header types.
     */
    data class ContactDataRowType(val contact: Contact, val viewType: Int = VIEW_TYPE_CONTACT) {
        companion object {
            /**
             * These values are what getItemViewType returns and what onCreateViewHolder and
             * onBindViewHolder switch on.
             */
            const val VIEW_TYPE_HEADER = 1
            const val VIEW_TYPE_CONTACT = 0
            const val VIEW_TYPE_HEADER_INVITE = 2
        }
    }

    /**
     * The views are looked up once when the holder is created and reused on every bind.
     */
    class ContactDataViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ConstraintLayout = view.findViewById(R.id.container)
        val avatar: SupertextAvatarView = view.findViewById(R.id.avatar)
        val adminBadge: AppCompatImageView = view.findViewById(R.id.admin_badge)
        val name: TextView = view.findViewById(R.id.name)
        val phoneNumber: TextView = view.findViewById(R.id.phone_number)
    }

    /**
     * The title and icon are reset on each bind for either header type.
     */
    class HeaderDataViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ConstraintLayout = view.findViewById(R.id.container)
        val title: TextView = view.findViewById(R.id.title)
        val infoIcon: ImageView = view.findViewById(R.id.info_icon)
    }
}
