/*
 * Turns emissions from the chat-creation view model into UI actions on ChatCreationActivity. Each
 * instance does one kind of reaction, fixed by caseIndex, and casts the emitted value to the type
 * that reaction expects, so it must observe a source emitting that type. Reactions include adding
 * fragments, showing contact, warning and progress dialogs, sending SMS, starting intents and
 * finishing with a result. Dialog buttons are wired to ChatCreationClickListener and
 * ContactDialogClickListener, which send user choices back into the activity's view model, closing
 * the loop.
 */
package se.elvivel.android.ui.chatcreation

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBindings
import se.mitarix.utils.hideKeyboard
import se.mitarix.utils.setHtmlText
import se.mitarix.utils.showMessageDialog
import se.mitarix.utils.showAlertDialog
import se.elvivel.android.R
import se.elvivel.android.databinding.DialogImageAddContactBinding
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.ui.common.pickavatar.showFromActivity
import se.elvivel.android.ui.qr.personal.ScanQROnlyActivity
import se.elvivel.android.util.extensions.addFragmentIfAbsent
import se.elvivel.android.util.extensions.fillAddContactIntent
import se.elvivel.android.util.extensions.showAddContactDialog
import se.elvivel.android.util.extensions.showAddContactDialogWithDefaults
import se.elvivel.android.util.extensions.showAddUserFailDialog
import se.elvivel.android.util.extensions.openLink
import se.elvivel.android.util.extensions.sendSms

/**
 * caseIndex never changes after construction, so every onChanged call on one instance takes the
 * same branch; any value outside 0 to 23 falls through to the inviter-contact dialog.
 */
class ChatCreationObserver(val activity: ChatCreationActivity, val caseIndex: Int) : Observer<Any?> {

    // Looks up a required child view and fails the same way a generated view binding does
    private fun <T : View> View.requireChildView(id: Int): T =
        ViewBindings.findChildViewById<T>(this, id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

    /**
     * The emitted value is ignored in cases 0, 6, 7, 16, 19, 20 and 22, so null is fine there;
     * every other branch casts it to a non-null type and throws on null.
     */
    override fun onChanged(it: Any?) {
        when(caseIndex) {
            0 -> {
                val f =  ChatCreationSelectionFragment()
                with(activity) {
                    supportFragmentManager.addFragmentIfAbsent( f, "ChatCreationSelection")
                }
            }
            1 -> {
                val data = it as ChatCreationViewModel.AskContactNameData
                with(activity) {
                    // The number is shown cleaned, the dialog's cancellability comes from the
                    // emitted data, and the callback is built from that same data so it can act on
                    // this request.
                    showAddContactDialog( true, data.phoneNumber.cleanPhoneNumber, data.dialogCancellable, askContactNameCallback(data) )
                }
            }
            2 -> {
                with(activity) {
                    // No prefilled number here; cases 2 and 3 differ only in the callback, built
                    // from the emitted Contact here and from the emitted String in case 3.
                    showAddContactDialogWithDefaults( false, null, contactDialogCallback(it as Contact) )
                }
            }
            3 -> {
                with(activity) {
                    showAddContactDialogWithDefaults( false, null, stringCallback(it as String) )
                }
            }
            4 -> {
                val contact = it as Contact
                with(activity) {
                    val contactDialogLayout = layoutInflater.inflate(R.layout.view_chat_creation_contact_new, null, false)
                    contactDialogLayout.run {
                        // Each lookup throws if the inflated layout lacks that id; the image view
                        // is looked up only to enforce that it is present.
                        val removeButton = requireChildView<Button>(R.id.chat_creation_contact_new_dialog_remove)
                        val viewButton = requireChildView<Button>(R.id.chat_creation_contact_new_dialog_view)
                        requireChildView<ImageView>(R.id.contact_dialog_image)
                        val imageDialog = ImageDialog(activity)
                        imageDialog.setTitle(contact.nicknameOrFallback)
                        imageDialog.setSubtitle(contact.phoneNumber?.cleanPhoneNumber)
                        val imageUrl = contact.avatarUrl
                        // isNullOrBlank sends null, empty and whitespace-only URLs to showContact
                        // instead of parsing them, so an avatarUrl of "  " shows the contact
                        // fallback.
                        if (!imageUrl.isNullOrBlank()) {
                            imageDialog.showImage(Uri.parse(imageUrl))
                        } else {
                            imageDialog.showContact(contact)
                        }
                        // The cast throws ClassCastException if the root of
                        // view_chat_creation_contact_new is not a ConstraintLayout.
                        imageDialog.addLayout(this as ConstraintLayout)
                        // Remove (kind 0) deselects the contact. The other button (kind 1) posts the
                        // contact to showNewContactDialog. Both kinds dismiss the dialog.
                        viewButton.setOnClickListener(ContactDialogClickListener(activity, contact, imageDialog, 1))
                        removeButton.setOnClickListener(ContactDialogClickListener(activity, contact, imageDialog, 0))
                        imageDialog.show()
                    }
                }
            }
            5 -> {
                val uri = it as Uri
                with(activity) {
                    openLink(uri.toString())
                }
            }
            6 -> {
                with(activity) {
                    // Accept and decline callbacks are both built from the activity; the third
                    // argument is an empty lambda, so that path has no effect here.
                    ProminentDisclosureDialog(activity,
                        prominentAcceptCallback(activity),
                        prominentDeclineCallback(activity),
                        {}
                    ).show()
                }
            }
            7 -> {
                with(activity) {
                    // Without permission the request carries a retry callback; when already
                    // granted the view model is told directly, with isGranted() evaluating to true
                    // and the second argument false.
                    if (!permissionRequest.isGranted()) {
                        permissionRequest.request(
                            fragmentRetryCallback( activity )
                        )
                    } else {
                        viewModel.onContactsPermissionResult(permissionRequest.isGranted(), false)
                    }
                }
            }
            8 -> {
                val data = it as ChatCreationWarningMessage
                with(activity) {
                    // The messages are listed through AddUserFailArrayAdapter; the lambda invokes
                    // data.action when present and does nothing when it is null.
                    showAddUserFailDialog(AddUserFailArrayAdapter(activity, data.messages)) { data.action?.invoke() }
                }
            }
            9 -> {
                val data = it as ChatCreationSimpleWarningMessage
                with(activity) {
                    // Case 9 shows the message as an alert with an explicit OK label, while case
                    // 10 shows the same message type through showMessageDialog; both pass
                    // data.onClick.
                    showAlertDialog(data.message, positiveRes = R.string.chat_creation_warning_ok, onPositive = data.onClick)
                }
            }
            10 -> {
                val data = it as ChatCreationSimpleWarningMessage
                with(activity) {
                    showMessageDialog(data.message, data.onClick)
                }
            }
            11 -> {
                val data = it as ChatGroupTypeInfoDialog
                with(activity) {
                    data.show(activity)
                }
            }
            12 -> {
                val outgoingSms = it as ChatCreationViewModel.OutgoingSMS
                with(activity) {
                    // onSendSmsSuccess and onSendSmsFailure are activity properties, the same ones
                    // CreateSmsGroupClickListener passes.
                    sendSms(outgoingSms.phoneNumber, outgoingSms.textMessage, onSendSmsSuccess, onSendSmsFailure)
                }
            }
            13 -> {
                val data = it as ChatCreationViewModel.HardWarning
                with(activity) {
                    // hardWarningCallback gets both the activity and the warning, so the positive
                    // button can act on that specific warning.
                    showAlertDialog(data.error, onPositive = hardWarningCallback(activity, data))
                }
            }
            14 -> {
                val stringResource = it as Int
                with(activity) {
                    // The emitted Int is used as a string resource id; the toast is centred with
                    // zero x and y offsets.
                    val toast = Toast.makeText(activity, stringResource, Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }
            15 -> {
                val result = it as ChatCreationResult
                with(activity) {
                    val returnIntent = Intent()
                    // The caller must read the result under this exact key; this putExtra overload
                    // requires ChatCreationResult to be Parcelable or Serializable.
                    returnIntent.putExtra("chat_cration_result", result)
                    // setResult is called before finish so the result is in place when the
                    // activity closes.
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }
            16 -> {
                with(activity) {
                    showFromActivity(SourcePick.GROUP_AVATAR)
                }
            }
            17 -> {
                val allowBackStack = it as Boolean
                with(activity) {
                    val chatCreationDataFragment: ChatCreationDataFragment = ChatCreationDataFragment()
                    // With allowBackStack true the add is recorded, so back or popBackStack in
                    // case 19 removes the data fragment; with false it stays until the activity
                    // ends.
                    if (allowBackStack) {
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.addToBackStack("ChatCreationData")
                        transaction.add(R.id.container, chatCreationDataFragment, "ChatCreationData")
                        transaction.commit()
                    } else {
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.add(R.id.container, chatCreationDataFragment, "ChatCreationData")
                        transaction.commit()
                    }
                }
            }
            18 -> {
                val data = it as ChatCreationViewModel.LoadingStatus
                // progressDialog on the activity is the shared handle: repeated true emissions
                // reuse an open dialog instead of stacking new ones, and a false emission cancels
                // and clears it.
                if (data.isLoading) {
                    with(activity) {
                        hideKeyboard()
                        if (progressDialog == null) {
                            val dialog = ProgressDialog(activity)
                            // isCreatingNewChat selects the creating-new-chat title and message
                            // pair, otherwise the chat-creation pair.
                            dialog.setTitle( if (data.isCreatingNewChat) R.string.creatingNewChat_title else R.string.chatCreation_title )
                            dialog.setMessage(getString( if (data.isCreatingNewChat) R.string.creatingNewChat_msg else R.string.chatCreation_msg ))
                            // Not cancellable, so it stays up until a later false emission closes
                            // it.
                            dialog.setCancelable(false)
                            dialog.show()
                            progressDialog = dialog
                        }
                    }
                } else {
                    with(activity) {
                        // With no dialog open this branch only resets the field to null.
                        progressDialog?.cancel()
                        progressDialog = null
                    }
                }
            }
            19 -> {
                with(activity) {
                    // Pops the top back-stack entry, such as a data fragment added in case 17 with
                    // allowBackStack true.
                    supportFragmentManager.popBackStack()
                }
            }
            20 -> {
                with(activity) {
                    finish()
                }
            }
            21 -> {
                val addContactRequest = it as AddInPhonebookRequest
                with(activity) {
                    val addContactIntent = Intent()
                    // The intent starts empty and gets its content only from fillAddContactIntent
                    // using the emitted request.
                    addContactIntent.fillAddContactIntent(addContactRequest)
                    startActivity(addContactIntent)
                }
            }
            22 -> {
                with(activity) {
                    val qrIntent = Intent(activity, ScanQROnlyActivity::class.java)
                    // 37 is the request code the activity has to match when the scan result comes
                    // back.
                    activity.startActivityForResult(qrIntent, 37)
                }
            }
            23 -> {
                val newContactData = it as ChatCreationViewModel.NewContactDialog
                with(activity) {
                    val addDialogBinding = DialogImageAddContactBinding.inflate(layoutInflater )
                    // Both inputs are prefilled from the emitted data and stay editable until
                    // confirm.
                    addDialogBinding.nameInput.setText(newContactData.name)
                    addDialogBinding.phoneInput.setText(newContactData.phone)
                    val imageDialog = ImageDialog(activity)
                    imageDialog.setTitle(getString(R.string.newContact))
                    imageDialog.setSubtitle(getString(R.string.addingAsKnownContact))
                    imageDialog.showImageResource(R.drawable.ic_adduser_avatar)
                    imageDialog.addLayout(addDialogBinding.root)
                    // Confirm uses ChatCreationClickListener kind 0, which reads phone, name and
                    // checkbox and sends them to the view model with this dialog.
                    addDialogBinding.confirmButton.setOnClickListener(ChatCreationClickListener(0, activity, addDialogBinding, imageDialog)
                    )
                    imageDialog.show()
                }
            }
            else -> {

                // Shows an inviter-style dialog for the emitted Contact, with the same title,
                // subtitle and avatar rules as case 4.
                val contact = it as Contact
                with(activity) {
                    val contactDialogLayout = layoutInflater.inflate(R.layout.view_chat_creation_contact_inviter, null, false)
                    contactDialogLayout.run {
                        val removeButton = requireChildView<Button>(R.id.chat_creation_contact_inviter_dialog_remove)
                        val messageView: TextView = requireChildView<TextView>(R.id.message)
                        requireChildView<ImageView>(R.id.contact_dialog_image)
                        val imageDialog = ImageDialog(activity)
                        imageDialog.setTitle(contact.nicknameOrFallback)
                        imageDialog.setSubtitle(contact.phoneNumber?.cleanPhoneNumber)
                        val imageUrl = contact.avatarUrl
                        if (!imageUrl.isNullOrBlank()) {
                            imageDialog.showImage(Uri.parse(imageUrl))
                        } else {
                            imageDialog.showContact(contact)
                        }
                        imageDialog.addLayout(this as ConstraintLayout)
                        // Here remove only dismisses the dialog; unlike case 4 it does not
                        // deselect the contact.
                        removeButton.setOnClickListener {
                            imageDialog.dismiss()
                        }
                        // sms_info is formatted with the app name first and the contact's nickname
                        // second, then rendered as HTML in the message view.
                        val message = getString(R.string.sms_info).format(
                            getString(R.string.app_name),
                            contact.nicknameOrFallback
                        )
                        messageView.setHtmlText( message )
                        imageDialog.show()
                    }
                }
            }
        }
    }
}
