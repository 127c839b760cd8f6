/*
 * Handles clicks for several chat-creation and contacts views through one listener, where kind
 * picks the branch and the three untyped arguments are cast to the types that branch needs. A
 * mismatch between kind and arguments shows up only at click time, as a ClassCastException. Kind 0
 * sends add-contact input to the view model, kind 1 confirms a group-type info dialog, kind 2
 * syncs chip selection, kind 3 delegates to ContactsActivity, and every other kind reports a
 * name-only dialog through a callback.
 */
package se.elvivel.android.ui.chatcreation

import android.app.AlertDialog
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.widget.CheckBox
import com.google.android.material.chip.Chip
import se.elvivel.android.databinding.DialogImageAddContactBinding
import se.elvivel.android.databinding.DialogImageAddContactNameOnlyBinding
import se.elvivel.android.ui.common.interests.ChipsListAdapter
import se.elvivel.android.ui.contacts.ContactsActivity

class ChatCreationClickListener(
    val kind: Int,
    val first: Any,
    val second: Any,
    val third: Any
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        when( kind ) {
            0 -> with( first as ChatCreationActivity ) {
                val t = second as DialogImageAddContactBinding
                val d = third as ImageDialog
                // The call runs in the activity's lifecycleScope, so it is bound to the activity's
                // lifecycle; the dialog is handed to addContactResultCallback so the result
                // handling can act on it.
                lifecycleScope.launch {
                    viewModel.addNewContactFromInput(
                        t.phoneInput.text.toString(), t.nameInput.text.toString(), t.checkBox.isChecked,
                        addContactResultCallback( d )
                    )
                }
            }
            1 -> {
                val checkbox = first as CheckBox
                val chatCreation = second as ChatGroupTypeInfoDialog
                val alertDialog = third as AlertDialog
                // onConfirm runs only when the checkbox is ticked, but the alert is cancelled
                // either way, so an unticked confirm just closes it.
                if (checkbox.isChecked) {
                    chatCreation.onConfirm()
                }
                alertDialog.cancel()
            }
            2 -> with( first as Chip ) {
                val holder = second as ChipsListAdapter.ChipsListViewHolder
                val chip = third as ChipsListAdapter.SelectableChip
                // isChecked already holds the post-click state, so a chip that is now checked is
                // added and one now unchecked is removed before the holder is told.
                if (isChecked) holder.selectedChips.add(chip) else holder.selectedChips.remove(chip)
                holder.onSelectionChanged()
            }
            3 -> {
                val dialogBinding = second as DialogImageAddContactBinding
                val dialog = third as ImageDialog
                (first as ContactsActivity).addContactFromDialog(
                    dialogBinding,
                    dialog
                )
            }
            else -> {
                val dialogBinding = second as DialogImageAddContactNameOnlyBinding
                val dialog = third as ImageDialog
                // At runtime this cast checks only that the object is a three-argument function,
                // not its parameter types; a wrong lambda fails when invoked.
                val contactFoundResult = first as (Boolean, String, ImageDialog)->(Unit)
                contactFoundResult.invoke(dialogBinding.checkBox.isChecked, dialogBinding.nameInput.text.toString(), dialog)
            }
        }
    }
}
