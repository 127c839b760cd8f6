package se.elvivel.android.ui.chatcreation.userselection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContract
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import chatcreation.listeners.SelectionObserver
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityContactsSelectionListBinding
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.util.extensions.isNotNullOrBlank

/**
 * Lets the user toggle contacts from the list passed in the "options" extra. The FAB hands the
 * toggled list back (SelectionObserver kind 1); the home button only finishes.
 */
class ContactsSelectionActivity : BaseActivity(R.layout.activity_contacts_selection_list), ContactsSelectionAdapter.OnContactClickListener
{
  private val viewBinding by viewBinding(ActivityContactsSelectionListBinding::bind)
  lateinit var contactsAdapter: ContactsSelectionAdapter
  private val viewModel: ContactsSelectionViewModel by viewModel()
  
  override fun onCreate(savedInstanceState:Bundle?)
  {
    super.onCreate(savedInstanceState)
    contactsAdapter = ContactsSelectionAdapter(this)
    viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
    viewBinding.recyclerView.adapter = contactsAdapter
    contactsAdapter.contactClickListener = this
    viewBinding.fab.setOnClickListener { viewModel.contacts.value = viewModel.pendingContacts }
    setSupportActionBar(viewBinding.toolbar.toolbarView)
    supportActionBar?.apply {
      setDisplayShowHomeEnabled(true)
      setDisplayHomeAsUpEnabled(true)
      setHomeButtonEnabled(true)
      setDisplayShowTitleEnabled(true)
      setHomeAsUpIndicator(R.drawable.ic_saudwich_black_24dp)
      viewBinding.toolbar.setTitle(getString(R.string.select_users))
    }
    // The "options" extra is required; without it the !! below throws NullPointerException.
    val options = intent?.extras?.getSerializable("options") as? SelectionData
    val model = viewModel
    val allContacts = options!!.fullList
    val selectedContact = model.pendingContacts
    // The pending list is seeded only when empty, so a list already held by the view model is kept
    // rather than rebuilt.
    if (selectedContact.isEmpty())
    {
      // With selectOnlySupertextContacts, contacts with a null or blank rawName are dropped. The rest are
      // sorted by rawName, with nulls first.
      val list = if (options.selectOnlySupertextContacts)
        allContacts.filter { it.rawName.isNotNullOrBlank() } else allContacts
      selectedContact += list.sortedWith(compareBy<Contact> { it.rawName })
    }
    // Expose the contacts
    model.selectedContacts.value = selectedContact
    viewModel.selectedContacts.observe(this, SelectionObserver(this, 0))
    viewModel.contacts.observe(this, SelectionObserver(this, 1))
  }

  companion object
  {
    class SelectContacts : ActivityResultContract<SelectionData,
      SelectionData?>()
    {
      override fun createIntent(c:Context, input:SelectionData) =
        Intent(c, ContactsSelectionActivity::
          class.java).apply { putExtra("options", input) }

      /**
       * Any result other than RESULT_OK, or a missing "selection_result" extra, yields null.
       */
      override fun parseResult(resultCode:Int, data:Intent?) =
        when
        {
          resultCode == Activity.RESULT_OK -> data?.getSerializableExtra(
            "selection_result")
          else -> null
        } as SelectionData?
    }
  }

  override fun onContactClick(contact:Contact)
  {
    val model = viewModel
    val contacts = model.pendingContacts
    // Flips isSelected (the row's check box) on the pending contact equal to the tapped one (same
    // number: numbers typed in have no local id). An unknown one changes nothing, but the list is
    // still republished.
    contacts.firstOrNull { it == contact }?.let { it.isSelected = !it.isSelected }
    model.selectedContacts.value = contacts
  }

  // Always reports the item as handled, including items other than home.
  override fun onOptionsItemSelected(item:MenuItem):Boolean = true.apply {
    when (item.itemId) { android.R.id.home ->finish() } }
}
