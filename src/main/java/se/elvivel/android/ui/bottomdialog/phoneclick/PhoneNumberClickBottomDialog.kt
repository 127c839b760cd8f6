/*
 * A bottom sheet of actions for a phone number, titled with a shortened contact name or with the
 * number itself. `show` builds the title and stores the caller's rows, the phone and the name in
 * the arguments. `onItemSelected` maps the tapped row id through `PhoneNumberOption.optionsByCode`
 * and calls the matching listener method, passing the name to those actions that take one. The
 * listener comes from the parent fragment or the activity in `onActivityCreated`.
 */
package se.elvivel.android.ui.bottomdialog.phoneclick

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions

class PhoneNumberClickBottomDialog : BottomDialogListFragment() {

    /**
     * Lateinit; it is only usable after `onActivityCreated` has run.
     */
    private lateinit var messageClickListener: PhoneNumberClickBottomSheetListener

    companion object {
        const val NO_ID = 0
        fun show(
            manager: FragmentManager,
            phone: String,
            list: ArrayList<BottomDialogItem>,
            name: String?
        ) {
            // A null, empty or whitespace-only name falls back to the phone number as the title.
            val title = if (name.isNullOrBlank()) {
                phone
            } else {
                // Names longer than 20 characters are cut to 20 and get "..." added. For example,
                // a 25-character name becomes its first 20 characters plus "...", while an
                // 18-character name is left unchanged.
                name.substring(0, if (name.length > 20) 20 else name.length).let {
                    val addition = if (name.length > 20) {
                        "..."
                    } else {
                        ""
                    }
                    "$it$addition"
                }
            }
            val bottomSheetDialogFragment = PhoneNumberClickBottomDialog()
            bottomSheetDialogFragment.arguments =
                bundleOf("options" to BottomDialogListOptions(title, listOptions = list), "phone" to phone, "name" to name)
            bottomSheetDialogFragment.show(manager, "PhoneClickDialog")
        }
    }

    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        super.onItemSelected(bottomDialogItem)

        val phone = requireArguments().getString("phone")!!
        val name = requireArguments().getString("name")
        // Codes 10 to 16 are valid; a caller row with any other id makes the `!!` throw.
        val clickedOption = PhoneNumberOption.optionsByCode[bottomDialogItem.itemId]!!
        when (clickedOption) {
            PhoneNumberOption.CALL -> {
                messageClickListener.call(phone)
            }
            PhoneNumberOption.CHAT -> {
                messageClickListener.openChat(phone, name)
            }
            PhoneNumberOption.COPY -> {
                messageClickListener.copyNumber(phone)
            }
            PhoneNumberOption.CREATE_GROUP -> {
                messageClickListener.createGroup(phone, name)
            }
            PhoneNumberOption.SHARE -> {
                messageClickListener.shareNumber(phone)
            }
            PhoneNumberOption.OPEN_SMS_THREAD -> {
                messageClickListener.openSmsThread(phone)
            }
            PhoneNumberOption.SAVE_IN_PHONEBOOK -> {
                messageClickListener.saveInPhonebook(phone, name)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the chosen host does not implement
        // `PhoneNumberClickBottomSheetListener`.
        messageClickListener = (parentFragment ?: activity) as PhoneNumberClickBottomSheetListener
    }
}
