/*
 * A contacts screen whose view model emits state and one-shot events, which small observer classes
 * turn into view changes. Taps, long taps and dialog buttons go back into the view model, so this
 * activity mostly wires things together. The contacts permission is checked before loading and
 * requested on a long tap or a header tap. A chat opened from here ends the activity, and the
 * CreateChat contract returns that chat's id to the caller.
 */
package se.elvivel.android.ui.contacts

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityContactsBinding
import se.elvivel.android.databinding.DialogImageAddContactBinding
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions
import se.elvivel.android.ui.chatcreation.ContactsAdapter
import se.elvivel.android.ui.chatcreation.ImageDialog
import se.elvivel.android.ui.common.BaseActivity

/**
 * The phonebook contacts: tapping one opens (or creates) the chat with it, a long tap offers
 * rename, add to phonebook, block and unblock. The observers are the ContactsActivity* classes.
 */
class ContactsActivity : BaseActivity(R.layout.activity_contacts), ContactLongClickListener,
    ContactsAdapter.OnContactClickListener, ContactsAdapter.OnHeaderClickListener {

    /**
     * Public so the observer classes can reach the views.
     */
    val viewBinding by viewBinding(ActivityContactsBinding::bind)
    val viewModel: ContactsViewModel by viewModel()
    /**
     * Assigned in onCreate before any observer is registered, because ContactListObserver writes
     * into it.
     */
    lateinit var contactsAdapter: ContactsAdapter
    lateinit var contactPermission: PermissionGroup
    /**
     * Null until onCreateOptionsMenu runs, so ClearSearchQueryObserver does nothing before the
     * menu exists.
     */
    var searchView: SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Request code 10 is the one onRequestPermissionsResult forwards to contactPermission.
        contactPermission = PermissionGroup(this, 10, listOf(Manifest.permission.READ_CONTACTS))

        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar's back button goes through ContactsActivitySetUpToolbarBack.
        viewBinding.toolbar.setNavigationOnClickListener(ContactsActivitySetUpToolbarBack(this))

        // The header text is the permission notice, and a tap on it reaches onPermissionClicked.
        contactsAdapter = ContactsAdapter(getString(R.string.contacts_permission_header))
        // The group row is turned off, which is why onCreateGroupClicked is empty.
        contactsAdapter.showCreateGroup = false
        contactsAdapter.contactClickListener = this
        contactsAdapter.headerClickListener = this
        viewBinding.contactsList.layoutManager = LinearLayoutManager(this)
        viewBinding.contactsList.adapter = contactsAdapter

        // The list and filter are observed as state, and the remaining streams are wrapped in
        // EventObserver.
        viewModel.contactList.observe(this, ContactsActivityObserver(ContactListObserver(this)))
        viewModel.filterData.observe(this, ContactsActivityObserver(FilterDataObserver(this)))
        viewModel.loadingEvent.observe(this, EventObserver(ContactsLoadingObserver(this)))
        viewModel.settingsEvent.observe(this, EventObserver(OpenAppSettingsObserver(this)))
        viewModel.closeEvent.observe(this, EventObserver(ClearSearchQueryObserver(this)))
        viewModel.refreshEvent.observe(this, EventObserver(RequestContactsPermissionObserver(this)))
        viewModel.warningMessageEvent.observe(this, EventObserver(ShowAddUserFailDialogObserver(this)))
        viewModel.openChatEvent.observe(this, EventObserver(FinishWithChatObserver(this)))
        viewModel.addInPhonebookEvent.observe(this, EventObserver(AddInPhonebookObserver(this)))
        viewModel.errorMessage.observe(this, EventObserver(ErrorToastObserver(this)))
        viewModel.askContactName.observe(this, EventObserver(AskContactNameObserver(this)))
        // Each event builds a new bottom sheet, and its data travels in the fragment's arguments
        // under fixed keys.
        viewModel.bottomDialogEvent.observe(this, EventObserver { data ->
            ContactLongClickBottomDialog().apply {
                arguments = bundleOf(
                    "options" to BottomDialogListOptions(data.phoneNumber, data.bottomDialogItems),
                    "phone_number" to data.phoneNumber,
                    "contact" to data.contact
                )
            }.show(supportFragmentManager, "ContactLongClick")
        })

        // Without the permission the list shows its permission header instead of contacts.
        PermissionRequiredObserver(this).invoke(!contactPermission.isGranted())
        // init runs every time, but contacts load only when the permission is already held;
        // otherwise the list waits for a request.
        viewModel.init()
        if (contactPermission.isGranted()) {
            viewModel.loadContacts()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_contacts, menu)
        val searchItem = menu.findItem(R.id.menuSearch)
        // The search view exists only once the menu is inflated, so it is stored here rather than
        // in onCreate.
        searchView = (searchItem.actionView as SearchView).apply {
            setOnQueryTextListener(ContactsActivityQueryTextListener(this@ContactsActivity, searchItem))
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the QR item is handled here; home-up and every other item go to super.
        if (item.itemId == R.id.menuScanQrCode) {
            OpenScanQRObserver(this).invoke(Unit)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every permission result is passed on, whatever its request code, and contactPermission
        // decides which ones it handles.
        contactPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The confirm button of the add-contact dialog: the chat is created with the typed number and
     * name, and the dialog closes once that is done.
     */
    fun addContactFromDialog(dialogBinding: DialogImageAddContactBinding, dialog: ImageDialog) {
        // The inputs are read as typed, with no trimming. The dialog stays open until the view
        // model calls back, so a failed creation leaves it showing.
        viewModel.createChatWithContact(
            dialogBinding.phoneInput.text.toString(),
            dialogBinding.nameInput.text.toString(),
            dialogBinding.checkBox.isChecked
        ) { dialog.dismiss() }
    }

    override fun onContactInfoClicked(contact: Contact) {
        // The info button skips the permission request that a long click makes and goes straight
        // to the view model.
        viewModel.onContactLongClick(contact)
    }

    override fun onContactClicked(contact: Contact) {
        // The false here leads to the opposite outcome from the add-contact dialog, where the
        // checkbox decides the value.
        viewModel.createChatWithContact(contact, false)
    }

    override fun onContactLongClicked(contact: Contact) {
        // The long-click work runs only through the permission request, with the contact carried
        // by the listener.
        contactPermission.request(ContactsActivityLongClickListener(this, contact))
    }

    override fun onCreateGroupClicked() {
    }

    override fun onPermissionClicked() {
        RequestContactsPermissionObserver(this).invoke(Unit)
    }

    override fun addToPhonebook(phoneNumber: String, text: String) {
        viewModel.onContactAddClick(phoneNumber, text)
    }

    override fun renameContact(phoneNumber: String) {
        // Rename reuses the add path with empty text.
        viewModel.onContactAddClick(phoneNumber, "")
    }

    override fun blockContact(contact: Contact) {
        viewModel.onContactBlockClick(contact)
    }

    override fun unblockContact(contact: Contact) {
        // Unblocking goes through UnblockContactAction, while blocking goes straight to the view
        // model.
        UnblockContactAction(this, contact).invoke()
    }

    companion object {
        /**
         * Opens the contacts and returns the id of the chat opened from them, or null.
         */
        class CreateChat : ActivityResultContract<Unit, ChatID?>() {
            /**
             * The Unit input carries nothing; the intent only names this activity.
             */
            override fun createIntent(context: Context, input: Unit): Intent =
                Intent(context, ContactsActivity::class.java)

            /**
             * RESULT_OK with a ChatID under "create_chat" returns that id. A cancelled result, a
             * missing intent or a missing extra returns null.
             */
            override fun parseResult(resultCode: Int, intent: Intent?): ChatID? =
                if (resultCode == Activity.RESULT_OK) intent?.getSerializableExtra("create_chat") as ChatID? else null
        }
    }
}
