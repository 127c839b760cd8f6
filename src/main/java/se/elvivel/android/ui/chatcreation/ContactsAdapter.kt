/*
 * Shows a searchable list of contacts for starting a chat, with optional header rows for creating
 * a group and for granting a permission. Callers pass contacts in through update or setContacts,
 * which store them with any headers in contacts and then run ContactFilter on the current query.
 * The filter works on a background thread and publishes its matches to asyncListDiffer, whose
 * currentList is what every position-based method reads. Each row's label drives both diffing and
 * stable ids. The view type picks one of three holder classes and layouts, so viewHolder,
 * getLayoutId and getItemViewType must stay in step.
 */
package se.elvivel.android.ui.chatcreation

import android.view.View
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.domain.Country
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.ui.common.CheckableImageView
import se.elvivel.android.ui.common.image.ImageRequestListener
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.util.BaseListAdapter
import se.elvivel.android.util.BaseViewHolder
import se.elvivel.android.util.formatAlternative
import se.elvivel.android.util.formatWithPrefix
import se.elvivel.librarycurrentuser.PhoneNumber
import java.util.Locale

/**
 * permissionHeaderText is handed unchanged to every permission header holder as its text.
 */
class ContactsAdapter(
    val permissionHeaderText: String
) : BaseListAdapter<ChatCreationItem>(), Filterable {
    /**
     * Must be set before the first contact row is created, since reading an unset lateinit
     * property throws.
     */
    lateinit var contactClickListener: OnContactClickListener
    /**
     * Likewise needed before any header row is created.
     */
    lateinit var headerClickListener: OnHeaderClickListener
    /**
     * Read only in setContacts, so a change shows or hides the create-group header on the next
     * setContacts call, not at once.
     */
    var showCreateGroup: Boolean = true
    /**
     * Read only in setContacts; when true a permission header is put at the very top.
     */
    var permissionRequired: Boolean = false


    /**
     * Diffs each submitted list against the shown one off the main thread; its currentList, not
     * contacts, is what positions index into.
     */
    val asyncListDiffer: AsyncListDiffer<ChatCreationItem> =
        AsyncListDiffer(this, DIFF_CALLBACK)

    override fun differ(): AsyncListDiffer<ChatCreationItem> = asyncListDiffer

    private val contactFilter by lazy { ContactFilter() }

    /**
     * Unfiltered rows plus headers; the filter always searches this list, so it is refilled
     * through setContacts rather than edited directly.
     */
    val contacts = ArrayList<ChatCreationItem>()

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ChatCreationItem>() {
            override fun areItemsTheSame(
                oldContactRow: ChatCreationItem,
                newContactRow: ChatCreationItem
            ): Boolean {
                // Two rows count as the same item when their labels are equal; a changed label
                // reads as one removal plus one insertion.
                return oldContactRow.label == newContactRow.label
            }

            // For contact rows only the fields listed below decide whether a row is rebound; a
            // change in any other contact field does not by itself cause a rebind.
            override fun areContentsTheSame(
                oldContactRow: ChatCreationItem,
                newContactRow: ChatCreationItem
            ): Boolean {
                if (oldContactRow is ChatCreationItem.ContactItem && newContactRow is ChatCreationItem.ContactItem) {
                    // A missing phone number compares as null.
                    return oldContactRow.label == newContactRow.label
                            && oldContactRow.contact.isHidden == newContactRow.contact.isHidden
                            && oldContactRow.contact.isDeleted == newContactRow.contact.isDeleted
                            && oldContactRow.contact.trimmedName == newContactRow.contact.trimmedName
                            && oldContactRow.contact.nicknameOrFallback == newContactRow.contact.nicknameOrFallback
                            && oldContactRow.contact.kind == newContactRow.contact.kind
                            && oldContactRow.contact.phoneNumber?.rawPhoneNumber == newContactRow.contact.phoneNumber?.rawPhoneNumber
                            && oldContactRow.contact.phoneType == newContactRow.contact.phoneType
                            && oldContactRow.contact.isShareable == newContactRow.contact.isShareable
                } else {
                    // Headers and mixed pairs compare by label only.
                    return oldContactRow.label == newContactRow.label
                }
            }
        }
    }

    override fun viewHolder(
        parent: View,
        viewGroup: Int,
        viewType: Int
    ): BaseViewHolder<ChatCreationItem> {
        // Unknown view types throw, so every code getItemViewType can return must be handled here.
        return when (viewType) {
            ContactViewHolder.viewType -> {
                ContactViewHolder(viewGroup, parent, contactClickListener)
            }
            ChatCreationHeaderNewGroup.viewType -> {
                ChatCreationHeaderNewGroup(viewGroup, parent, headerClickListener)
            }
            ChatCreationHeaderPermission.viewType -> {
                ChatCreationHeaderPermission(
                    viewGroup,
                    parent,
                    permissionHeaderText,
                    headerClickListener
                )
            }
            else -> throw RuntimeException("Not supported type")
        }
    }

    // Each label gets the next free id the first time it is seen.
    private fun getStableId(label: Any): Long = itemMap.getOrPut(label) { nextStableId++ } as Long

    /**
     * Redraws all rows at once; it runs right after the filter is started, before the filter's
     * results arrive.
     */
    private fun refreshItems() = notifyDataSetChanged()

    // Stable ids are derived from the item label
    override fun getItemId(position: Int): Long {
        // Positions refer to the filtered list, so an id follows the row's label wherever it
        // moves, e.g. a contact keeps its id when a query hides the rows above it.
        return getStableId(asyncListDiffer.currentList[position].label)
    }

    override fun getItemViewType(position: Int): Int {
        return when (val contactRow = asyncListDiffer.currentList[position]) {
            is ChatCreationItem.Header -> {
                // The header type code doubles as the view type, so it must equal
                // ChatCreationHeaderNewGroup.viewType or ChatCreationHeaderPermission.viewType for
                // the header to get a layout and a holder.
                contactRow.type.code
            }
            is ChatCreationItem.ContactItem -> {
                ContactViewHolder.viewType
            }
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        // Throws for any view type not listed, in line with viewHolder.
        return when (viewType) {
            ContactViewHolder.viewType -> R.layout.item_contact
            ChatCreationHeaderNewGroup.viewType -> R.layout.item_chat_creation_header
            ChatCreationHeaderPermission.viewType -> R.layout.item_chat_creation_header_permission
            else -> throw RuntimeException("Not supported type")
        }
    }

    // The search text and country the list is filtered and highlighted by
    var highLightText: ChatCreationViewModel.FilterData? = null
        set(value) {
            // Setting null stores it but does not refilter, so the last filter stays in effect.
            field = value
            value?.let { setFilterData(it) }
        }

    fun update(list: List<Contact>, showHeader: Boolean) {
        // showHeader takes effect within this same call, because setContacts reads
        // showCreateGroup.
        showCreateGroup = showHeader
        setContacts(list.map { ChatCreationItem.ContactItem(it) })
    }

    /**
     * Country and query are stored first because performFiltering reads country and setContacts
     * reuses queryText on later refreshes.
     */
    fun setFilterData(filterData: ChatCreationViewModel.FilterData) {
        contactFilter.country = filterData.country
        contactFilter.queryText = filterData.filterString
        // filter only queues the work; rows change once publishResults runs.
        contactFilter.filter(contactFilter.queryText)
    }

    fun setContacts(list: List<ChatCreationItem>) {
        // The caller's list is copied into contacts, not kept.
        this.contacts.clear()
        this.contacts.addAll(list)
        // Filtering starts after the headers are inserted. On a blank query the published list is
        // a copy of this one, headers included.
        if (showCreateGroup) {
            contacts.add(0, ChatCreationItem.Header(ChatCreationItemHeaderType.CreateGroup))
        }
        if (permissionRequired) {
            // Both inserts use index 0, so with both flags set the order is permission header,
            // create-group header, then the contacts.
            contacts.add(0, ChatCreationItem.Header(ChatCreationItemHeaderType.PermissionRequired))
        }
        // Reapplies the stored query so a new contact list keeps the current search.
        contactFilter.filter(contactFilter.queryText)
        refreshItems()
    }

    override fun getFilter(): Filter {
        return contactFilter
    }

    /**
     * As with any android.widget.Filter, performFiltering runs on a worker thread and
     * publishResults on the main thread.
     */
    inner class ContactFilter : Filter() {
        var queryText = ""
        var country: Country? = null

        override fun performFiltering(filterSequence: CharSequence): FilterResults {
            // Lowercased with Locale.ROOT so results do not depend on the device language; the
            // name check below also ignores case.
            val query = filterSequence.toString().lowercase(Locale.ROOT)
            val results = FilterResults()
            if (!query.isBlank()) {
                // Headers fall into the else branch and never match, so any non-blank query hides
                // them.
                val filteredContacts = contacts.filter {
                    when (it) {
                        is ChatCreationItem.ContactItem -> {
                            if (it.contact.nicknameOrFallback.contains(query, true)) {
                                return@filter true
                            }
                            // Only reached when the name did not match. A contact without a number
                            // does not match.
                            val number = it.contact.phoneNumber ?: return@filter false

                            val filterCountry = country
                            // Keeps only digits, e.g. "+46 70-12" becomes "467012"; a query with
                            // no digits, such as "anna", can match by name only.
                            val cleanedQuery = query.replace("[^0-9]".toRegex(), "")
                            if (cleanedQuery.isNotEmpty()) {
                                // Without a country only the stored cleanPhoneNumber is searched.
                                if (filterCountry == null) {
                                    if (number.cleanPhoneNumber.contains(cleanedQuery, true)) {
                                        return@filter true
                                    }
                                } else {
                                    // With a country the number is tried in three forms in order:
                                    // with prefix, the alternative format, then cleanPhoneNumber;
                                    // the first that contains the digits makes the row match.
                                    val phoneNumber =
                                        number.formatWithPrefix(filterCountry, false)
                                    if (phoneNumber.contains(cleanedQuery, true)) {
                                        return@filter true
                                    }
                                    val alternative =
                                        number.formatAlternative(filterCountry)
                                    if (alternative.contains(cleanedQuery, true)) {
                                        return@filter true
                                    }
                                    if (number.cleanPhoneNumber.contains(cleanedQuery, true)) {
                                        return@filter true
                                    }
                                }
                            }


                            return@filter false
                        }
                        else -> {
                            return@filter false
                        }
                    }
                }

                results.values = filteredContacts
                results.count = filteredContacts.size
            } else {
                // A blank query passes contacts itself; publishResults copies it before
                // submitting.
                results.values = contacts
                results.count = contacts.size
            }
            return results
        }

        override fun publishResults(filterSequence: CharSequence, results: FilterResults) {
            @Suppress("UNCHECKED_CAST")
            val list = results.values as List<ChatCreationItem>? ?: mutableListOf()
            // The copy gives AsyncListDiffer a new instance each time, since it ignores a list
            // that is the same reference as the one it holds, and later edits to contacts cannot
            // reach the submitted list.
            asyncListDiffer.submitList(ArrayList(list), null)
        }
    }

    /**
     * Contact rows with a warning report taps to onContactInfoClicked, other rows to
     * onContactClicked, and every row reports long presses.
     */
    interface OnContactClickListener {
        fun onContactInfoClicked(contact: Contact)
        fun onContactClicked(contact: Contact)
        fun onContactLongClicked(contact: Contact)

    }

    interface OnHeaderClickListener {
        fun onCreateGroupClicked()
        fun onPermissionClicked()
    }

    class ContactViewHolder(
        position: Int,
        view: View,
        val contactClickListener: OnContactClickListener
    ) : BaseViewHolder<ChatCreationItem>(view) {
        companion object {
            /**
             * Contact rows are keyed on this value in getItemViewType, getLayoutId and viewHolder.
             */
            val viewType = 0
        }

        val warningLabel: TextView = view.findViewById(R.id.warning_label)
        val container: ConstraintLayout = view.findViewById(R.id.container)
        val avatar: SupertextAvatarView = view.findViewById(R.id.avatar)
        val checkBox: CheckableImageView = view.findViewById(R.id.check_box)
        val nameView: TextView = view.findViewById(R.id.name)
        val phoneNumberView: TextView = view.findViewById(R.id.phone_number)
        override fun bind(item: ChatCreationItem) {
            val contact = (item as ChatCreationItem.ContactItem).contact
            val hidden = contact.isHidden
            val favorite = contact.isFavorite
            // Blocked contacts take the warning path too; blocked shows the block icon and text,
            // otherwise the alert icon and the sending warning.
            val isShareable = contact.isShareable || contact.isBlocked
            warningLabel.setVisibleOrGone(isShareable)
            if (isShareable) {
                val res = if (contact.isBlocked) {
                    R.drawable.ic_block
                } else {
                    R.drawable.ic_alert_red
                }
                val warningText = if (contact.isBlocked) {
                    R.string.contact_warning_blocked
                } else {
                    R.string.contact_warning_sending
                }
                warningLabel.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0)
                warningLabel.setText(warningText)
                // Alpha and click listener are set on both branches because holders are recycled
                // and would otherwise keep the previous row's state.
                container.setAlpha(0.3f);
                container.setOnClickListener {
                    contactClickListener.onContactInfoClicked(contact)
                }
            } else {
                container.setAlpha(1f);
                container.setOnClickListener {
                    contactClickListener.onContactClicked(contact)
                }
            }

            container.setOnLongClickListener {
                contactClickListener.onContactLongClicked(contact)
                // Returning true consumes the long press, so no regular click follows it.
                true
            }

            val trimmedName = contact.trimmedName
            val number = contact.phoneNumber
            // Without a trimmed name the avatar is drawn from letters of the name and number;
            // otherwise an image is loaded by trimmed name, and the same letters avatar is used if
            // loading fails.
            if (trimmedName == null) {
                avatar.setLettersAvatarDataFromPhone(
                    contact.nicknameOrFallback,
                    number?.cleanPhoneNumber
                )
            } else {
                val contact = Contact(ContactBuilder(contact))
                avatar.load(view.context, contact.trimmedName, object :
                    ImageRequestListener {
                    override fun onReady() {

                    }

                    override fun onFailed(e: Exception) {
                        avatar.setLettersAvatarDataFromPhone(
                            contact.nicknameOrFallback,
                            contact.phoneNumber?.cleanPhoneNumber
                        )

                    }

                })
            }
            avatar.setSMS(contact.isOther)
            // Name, number and checkbox are filled only for a plausible number; otherwise they are
            // cleared so a recycled row shows nothing stale.
            val hasValidNumber = PhoneNumber.isPlausible(number)
            if (hasValidNumber) {
                val resources = view.resources
                val type = contact.getPhoneTypeLabel(resources)
                nameView.text = contact.nicknameOrFallback

                if (type != null && type.isNotBlank()) {
                    // E.g. number 0701234567 with type label Mobile shows as "0701234567
                    // (Mobile)"; a null or blank label shows the number alone.
                    phoneNumberView.text = "${number!!.cleanPhoneNumber} ($type)"
                } else {
                    phoneNumberView.text = number!!.cleanPhoneNumber
                }
                // Favorites are always checked in the primary color; other contacts use col_7 and
                // are checked when hidden.
                if (favorite) {
                    checkBox.setIconColor(R.color.colorPrimary)
                    checkBox.setChecked(true)
                    nameView.setTextColor(
                        ContextCompat.getColor(
                            view.context,
                            R.color.textColorPrimary
                        )
                    )
                } else {
                    checkBox.setIconColor(R.color.col_7)
                    checkBox.setChecked(hidden)
                    nameView.setTextColor(
                        ContextCompat.getColor(
                            view.context,
                            R.color.textColorLight
                        )
                    )

                }
            } else {
                nameView.text = ""
                nameView.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.textColorLight
                    )
                )
                phoneNumberView.text = ""
                checkBox.setChecked(false)
            }
        }
    }

    class ChatCreationHeaderNewGroup(
        position: Int,
        view: View,
        val headerClickListener: OnHeaderClickListener
    ) : BaseViewHolder<ChatCreationItem>(view) {
        companion object {
            /**
             * Must match the header type code that getItemViewType returns for the create-group
             * header.
             */
            val viewType = 1
        }

        val createGroupHeader = view.findViewById<ConstraintLayout>(R.id.create_group_header)
        /**
         * Binding only wires the click, since the row shows no per-item data.
         */
        override fun bind(item: ChatCreationItem) {
            createGroupHeader.setOnClickListener {
                headerClickListener.onCreateGroupClicked()
            }
        }
    }

    class ChatCreationHeaderPermission(
        position: Int,
        view: View,
        val permissionHeaderText: String,
        val headerClickListener: OnHeaderClickListener
    ) : BaseViewHolder<ChatCreationItem>(view) {
        companion object {
            /**
             * Must match the header type code that getItemViewType returns for the permission
             * header.
             */
            val viewType = 2
        }

        val permissionHeader = view.findViewById<ConstraintLayout>(R.id.permission_header)
        val headerText = view.findViewById<AppCompatTextView>(R.id.header_text)
        override fun bind(item: ChatCreationItem) {
            // The text comes from the adapter's constructor, so every permission header shows the
            // same text.
            headerText.text = permissionHeaderText
            permissionHeader.setOnClickListener {
                headerClickListener.onPermissionClicked()
            }
        }

    }
}
