/*
 * Applies view-model LiveData values to the contact-selection screen, with the kind choosing the
 * branch. Branches cover the toolbar, the selection counter, loading, the contact adapter's list
 * and flags, the chips row, search, the filter bar and the add-phone-number hint. The adapter and
 * chips view hold the displayed state, and some branches read their current content and write back
 * a new version. Each value is cast to the type its branch expects, and every kind above 15 falls
 * to the hint branch.
 */
package se.elvivel.android.ui.chatcreation

import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer

import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.chipsview.ChipItem
import se.elvivel.android.domain.contact.Contact

class ChatCreationSelectionObserver(
    val fragment: ChatCreationSelectionFragment,
    val kind: Int
) : Observer<Any?> {
    override fun onChanged(it: Any?) {
        val that = fragment
        when (kind) {
            0 -> {
                it as ChatCreationViewModel.ToolbarDetails
                // The icon is tinted with a fixed color resource. If the drawable is missing, null
                // is passed on and the avatar image is cleared.
                val icon = ResourcesCompat.getDrawable(that.resources, it.icon, null)?.apply {
                    setTint(ResourcesCompat.getColor(that.resources, 2131100686, null))
                }
                val avatarView = that.avatarView
                avatarView?.setImageDrawable(icon)
                val titleView = that.titleView
                titleView?.text = that.getString(it.title)
                val subtitleView = that.subtitleView
                subtitleView?.text = that.getString(it.subtitle)
            }
            1 -> {
                it as ChatCreationViewModel.SelectionCounter
                val counter = that.subtitleView
                // The selected and maximum counts fill the format string in that order, for
                // example 2 and 10.
                counter?.text = that.getString(R.string.x_of_y_selected).format(
                    it.selectedCount,
                    it.maxSelectableCount
                )
            }
            2 -> {
                it as Boolean
                // The loader and the list are never visible together: true shows only the progress
                // bar.
                that.binding.loaderProgressBar.setVisibleOrGone(it)
                that.binding.contactsList.setVisibleOrGone(!it)
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                it as List<Contact>
                // Replaces the whole adapter list, which also drops any items that are not
                // contacts.
                that.contactsAdapter.contacts = it.map { contact -> ChatCreationItem.ContactItem(contact) }
            }
            4 -> {
                it as Contact
                that.contactsAdapter.run {
                    // The new item is placed first, followed by the existing contact items only,
                    // and then all are sorted by name ignoring case. For example, adding "bob" to
                    // Alice and Carl gives Alice, bob, Carl.
                    contacts = mutableListOf(ChatCreationItem.ContactItem(it)).run {
                        addAll(contacts.filterIsInstance<ChatCreationItem.ContactItem>())
                        sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { item -> item.contact.name })
                        this
                    }
                }
            }
            5 -> {
                it as ChipItem
                that.binding.chipsView.run {
                    addChip(it)
                }
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                it as List<ChipItem>
                that.binding.chipsView.run {
                    addChips(it)
                }
            }
            7 -> {
                // A null value matches only a chip whose item exists but has a null address.
                it as String?
                // Removes the first chip whose item has this address
                that.binding.chipsView.run {
                    for (i in chips.indices) {
                        if (chips[i].item != null && chips[i].item.address == it) {
                            // Only the first match is removed. The break stops the loop right
                            // after the list shrinks, and updateChips redraws the row.
                            chips.removeAt(i)
                            updateChips(true)
                            break
                        }
                    }
                }
            }
            8 -> {
                that.searchView?.t("")
            }
            9 -> {
                it as Boolean
                // Uses the bar's own show and hide instead of setting its visibility.
                if(it) that.binding.filterBar.show()
                else that.binding.filterBar.hide()
            }
            10 -> {
                it as Boolean
                // The top container and its separator are always shown or hidden together.
                that.binding.topContainer.setVisibleOrGone(it)
                that.binding.separator.setVisibleOrGone(it)
            }
            11 -> {
                it as Boolean
                that.contactsAdapter.run {
                    showCreateGroup = it
                }
            }
            12 -> {
                it as Boolean
                that.contactsAdapter.run {
                    permissionRequired = it
                }
            }
            13 -> {
                it as Boolean
                that.searchView?.visibility = if (it) View.VISIBLE else View.GONE
            }
            14 -> {
                // The value is ignored here, as in kind 8. The chip input text is simply cleared.
                that.binding.chipsView.setText(null)
            }
            15 -> {
                it as ChatCreationViewModel.FilterData
                that.contactsAdapter.run {
                    setFilterData(it)
                }
            }
            else -> {
                it as ChatCreationViewModel.HintAddPhoneNumberInChat
                that.binding.run {
                    // The hint and button texts are set even when the row is hidden, so they are
                    // ready when show turns true.
                    addContact.setVisibleOrGone(it.show)
                    hintText.text = that.getString(R.string.add_x_in_chat).format(it.phoneNumber)
                    addButton.text = that.getString(R.string.add_contact_phone_number_button)
                }
            }
        }
    }
}
