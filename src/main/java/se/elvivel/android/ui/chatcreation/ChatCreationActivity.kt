/*
 * Runs the chat creation screen as an activity started for a result with serialized options. The
 * view model is set up only on first creation. Each view model LiveData gets its own
 * ChatCreationObserver, and the integer passed with it selects that observer's behaviour.
 * Permission and scan results are passed on to the permission group and to the QR scan handler.
 * Factory methods here build the lambdas and listeners that dialogs and observers call back into,
 * and each one routes user input to the view model.
 */
package se.elvivel.android.ui.chatcreation

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.showToast
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.domain.Image
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.permission.PermissionRequestListener
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.pickavatar.AvatarSelectionListener
import se.elvivel.android.ui.qr.personal.ScanQROnlyActivity
import se.elvivel.librarycurrentuser.PhoneNumber
import java.io.File

/**
 * Hosts the contact selection and the group data fragments; ChatCreationObserver shows the view
 * model's dialogs and results here. The caller reads the outcome with [getResult].
 */
class ChatCreationActivity : BaseActivity(R.layout.chat_creation_activity),
    AvatarSelectionListener,
    ScanQROnlyActivity.QrCodeScannerListener {

    /**
     * Resolved through Koin's viewModel delegate, so it is scoped to this activity and survives
     * configuration changes.
     */
    val viewModel: ChatCreationViewModel by viewModel()

    /**
     * Built lazily on first use. Request code 36 lets onRequestPermissionsResult route the system
     * callback to this group.
     */
    val permissionRequest by lazy {
        PermissionGroup(this, CONTACTS_PERMISSION_REQUEST, listOf(Manifest.permission.READ_CONTACTS))
    }

    // Set by ChatCreationObserver while a loading status is shown
    var progressDialog: ProgressDialog? = null

    /**
     * Only logs the analytics event; the view model state is not changed on success.
     */
    val onSendSmsSuccess: () -> Unit = {
        viewModel.statsModule.logEvent("sms_invite_sent", null)
    }

    val onSendSmsFailure: (Exception) -> Unit = {
        showToastResId(R.string.chatcreation_error)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra, or one of another type, falls back to default options rather than
        // failing.
        val options = intent.getSerializableExtra(EXTRA_OPTIONS) as? ChatCreationOptions ?: ChatCreationOptions()
        // A null bundle means first creation. After a recreation, the view model already holds its
        // state, so init and the code-0 observer are not run again.
        if (savedInstanceState == null) {
            viewModel.init(options, permissionRequest.isGranted())
            // Code 0 is run once directly with a null value instead of being attached to a
            // LiveData.
            ChatCreationObserver(this, 0).onChanged(null)
        }

        // Observers are bound to this activity's lifecycle, so they are attached again on every
        // onCreate, including after recreation.
        viewModel.askContactName.observe(this, ChatCreationObserver(this, 1))
        viewModel.showNewContactDialog.observe(this, ChatCreationObserver(this, 2))
        viewModel.contactDialog.observe(this, ChatCreationObserver(this, 4))
        viewModel.contactsDisclosure.observe(this, ChatCreationObserver(this, 6))
        viewModel.contactsPermissionRequest.observe(this, ChatCreationObserver(this, 7))
        viewModel.warningMessages.observe(this, ChatCreationObserver(this, 8))
        viewModel.simpleWarning.observe(this, ChatCreationObserver(this, 9))
        viewModel.notInviteableWarning.observe(this, ChatCreationObserver(this, 10))
        viewModel.groupTypeInfoDialog.observe(this, ChatCreationObserver(this, 11))
        viewModel.outgoingSms.observe(this, ChatCreationObserver(this, 12))
        viewModel.hardWarning.observe(this, ChatCreationObserver(this, 13))
        viewModel.errorMessage.observe(this, ChatCreationObserver(this, 14))
        viewModel.chatCreationResult.observe(this, ChatCreationObserver(this, 15))
        // More than one pick for a one-to-one chat opens the group data screen on the back stack
        viewModel.showGroupNameField.observe(this) { show ->
            if (show == true) ChatCreationObserver(this, 17).onChanged(true)
        }
        viewModel.loadingStatus.observe(this, ChatCreationObserver(this, 18))
        viewModel.dialogAction.observe(this, ChatCreationObserver(this, 19))
        viewModel.backPressed.observe(this, ChatCreationObserver(this, 20))
        viewModel.addInPhonebookRequest.observe(this, ChatCreationObserver(this, 21))
        viewModel.newContactDialog.observe(this, ChatCreationObserver(this, 23))
        viewModel.toastEvent.observe(this, EventObserver { showToast(it) })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission group receives every result along with its request code.
        permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded, together with its request and result codes, to the
        // scan result handler.
        ScanQROnlyActivity.handleScanResult(this, requestCode, resultCode, data)
    }

    override fun onAvatarSelected(resultFile: File, avatar: Image, newAvatarId: Long) {
        // The avatar and its new id are kept for group creation, and the thumbnail URL is
        // published so the group data screen can show it.
        viewModel.imageCreation = ChatCreationViewModel.ImageCreation(avatar, newAvatarId)
        viewModel.groupAvatarName.value = avatar.thumbnailUrl
    }

    override fun onUserIdScanned(userId: String, nickname: String) {
        viewModel.selectContact(Contact(ContactBuilder(userId, nickname)), false)
    }

    override fun onPersonalCodeScanned(nickname: String, phoneNumber: PhoneNumber) {
        // The scanned number is passed in its cleaned form, with the scanned nickname as the name.
        viewModel.addContactWithPhoneNumberByInput(phoneNumber.cleanPhoneNumber, nickname, false)
    }

    override fun onChatJoined() {
        // Finishes without setting a result here.
        finish()
    }

    // The name typed for a number without a contact selects a new contact with that number
    fun askContactNameCallback(data: ChatCreationViewModel.AskContactNameData): (Boolean, String, ImageDialog) -> Unit =
        { saveToContacts, name, dialog ->
            if (name.isBlank()) {
                // A blank name, whether empty or only whitespace, shows a toast and leaves the
                // dialog open so the user can type again.
                showToastResId(R.string.error_name_empty)
            } else {
                viewModel.addNewContact(Contact(ContactBuilder(data.phoneNumber, name, false)), saveToContacts)
                dialog.dismiss()
            }
        }

    // The name typed for a selected contact replaces its nickname
    fun contactDialogCallback(contact: Contact): (Boolean, String, ImageDialog) -> Unit =
        { saveToContacts, name, dialog ->
            if (name.isBlank()) {
                showToastResId(R.string.error_name_empty)
            } else {
                // The original contact is deselected before the renamed copy is added, so the
                // selection holds the new nickname in its place.
                viewModel.deselectContact(contact)
                val builder = ContactBuilder(contact).apply {
                    nickname = name
                    fallbackName = name
                }
                viewModel.addNewContact(Contact(builder), saveToContacts)
                dialog.dismiss()
            }
        }

    // The name typed for a number entered as text
    fun stringCallback(phoneNumber: String): (Boolean, String, ImageDialog) -> Unit =
        { saveToContacts, name, dialog ->
            viewModel.addContactWithPhoneNumberByInput(phoneNumber, name, saveToContacts)
            dialog.dismiss()
        }

    /**
     * Accepting the prominent disclosure starts the system permission request, and
     * fragmentRetryCallback handles its outcome.
     */
    fun prominentAcceptCallback(activity: ChatCreationActivity): () -> Unit = {
        activity.permissionRequest.request(fragmentRetryCallback(activity))
    }

    /**
     * Declining the disclosure is reported the same way as a denied system request.
     */
    fun prominentDeclineCallback(activity: ChatCreationActivity): () -> Unit = {
        activity.viewModel.onContactsPermissionResult(false, true)
    }

    /**
     * Granted reports true and denied reports false to the view model; permanently denied only
     * shows a long toast and leaves the view model untouched.
     */
    fun fragmentRetryCallback(activity: ChatCreationActivity): PermissionRequestListener =
        object : PermissionRequestListener {
            override fun onGranted() {
                activity.viewModel.onContactsPermissionResult(true, true)
            }

            override fun onPermanentlyDenied() {
                Toast.makeText(activity, R.string.prominent_disclosure_contact_syncing, Toast.LENGTH_LONG).show()
            }

            override fun onDenied() {
                activity.viewModel.onContactsPermissionResult(false, true)
            }
        }

    fun hardWarningCallback(activity: ChatCreationActivity, data: ChatCreationViewModel.HardWarning): () -> Unit = {
        if (data.closeOnOk) {
            activity.finish()
        }
    }

    fun addContactResultCallback(dialog: ImageDialog): () -> Unit = {
        dialog.dismiss()
    }

    companion object {
        /**
         * These keys must match on both sides: start writes the options, and getResult and
         * parseResult read the result that is written under EXTRA_RESULT.
         */
        private const val EXTRA_OPTIONS = "chat_creation_options"
        private const val EXTRA_RESULT = "chat_cration_result"
        private const val CONTACTS_PERMISSION_REQUEST = 36
        /**
         * Callers compare this code in their own onActivityResult to recognise the result of this
         * screen.
         */
        const val REQUEST_CODE = 120

        fun start(activity: Activity, options: ChatCreationOptions) {
            val intent = Intent(activity, ChatCreationActivity::class.java)
            intent.putExtra(EXTRA_OPTIONS, options)
            // Launched for a result, so the calling activity gets the outcome through
            // onActivityResult.
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        // The result ChatCreationObserver sets before finishing
        fun getResult(intent: Intent): ChatCreationResult =
            intent.getSerializableExtra(EXTRA_RESULT) as ChatCreationResult

        /**
         * Returns null for a null intent, a missing extra or a value of another type, whereas
         * getResult throws in those cases.
         */
        fun parseResult(intent: Intent?): ChatCreationResult? =
            intent?.getSerializableExtra(EXTRA_RESULT) as? ChatCreationResult

        /**
         * Delegates to parseResult and returns the whole result, not just a chat id.
         */
        fun getChatIdFromIntent(intent: Intent?): ChatCreationResult? = parseResult(intent)
    }
}
