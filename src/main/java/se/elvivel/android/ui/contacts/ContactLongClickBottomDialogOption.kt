/*
 * Long-press menu options, each pairing a numeric code with a title string; the code becomes the
 * dialog item id and is mapped back on selection.
 */
package se.elvivel.android.ui.contacts

import androidx.annotation.StringRes
import java.util.LinkedHashMap
import se.elvivel.android.R
import se.elvivel.android.ui.bottomdialog.BottomDialogItem

enum class ContactLongClickBottomDialogOption(val code: Int, @StringRes val titleRes: Int) {
    RENAME_CONTACT(1, R.string.rename_contact),
    ADD_IN_PHONEBOOK_CONTACT(2, R.string.add_to_contacts),
    BLOCK_CONTACT(3, R.string.block_contact_linktext),
    UNBLOCK_CONTACT(4, R.string.unblock_contact);

    companion object {
        /**
         * Keyed by code in declaration order, so byCode[2] returns ADD_IN_PHONEBOOK_CONTACT.
         */
        val byCode: LinkedHashMap<Int, ContactLongClickBottomDialogOption> =
            values().associateByTo(LinkedHashMap(), ContactLongClickBottomDialogOption::code)
    }

    fun toDialogItem(): BottomDialogItem = BottomDialogItem(
        itemId = code,
        titleRes = titleRes
    )
}
