/*
 * Shows a full-screen picker for story visibility and returns the user's choice to whoever
 * launched it. On creation it reads the stored choice from viewModel.prefs and seeds the view
 * model's flags and subtitle from it. It then wires the option views to click listeners and
 * observes view-model LiveData to toggle check marks and button texts, request the contacts
 * permission and launch contact selection. A selectionResult event puts the choice into the result
 * intent and closes the screen. SelectStoryPrivacy starts this screen and reads that result back.
 */
package se.elvivel.android.ui.stories.create

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContract
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.showToast
import se.elvivel.android.R
import se.elvivel.android.databinding.ChooseStoryVisibilityDialogBinding
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.permission.PermissionRequestListener
import se.elvivel.android.ui.chatcreation.userselection.ContactsSelectionActivity
import se.elvivel.android.ui.chatcreation.userselection.SelectionData
import se.elvivel.android.ui.common.BaseActivity

class ChooseStoryVisibilityBottomDialogActivity : BaseActivity(R.layout.choose_story_visibility_dialog) {

    private val viewBinding: ChooseStoryVisibilityDialogBinding by viewBinding(ChooseStoryVisibilityDialogBinding::bind)

    val viewModel by viewModel<StoryVisibilityDialogViewModel>()

    /**
     * Grant or denial results reach this group only through the forwarding in
     * onRequestPermissionsResult below.
     */
    val contactsPermission = PermissionGroup(
        this,
        10,
        listOf(Manifest.permission.READ_CONTACTS)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setTitle(null as CharSequence?)
        supportActionBar?.hide()

        // Both window dimensions are set to MATCH_PARENT, so the window fills the screen instead
        // of wrapping its content.
        window?.apply {
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }

        // Restore the stored visibility and mark its option as checked
        val selectedPrivacy = StoryPrivacy.values()
            .firstOrNull {
                // When the key is absent, EVERYONE's value is compared. A stored string that
                // matches no StoryPrivacy value makes firstOrNull return null, and the !! then
                // throws.
                it.value == viewModel.prefs.getString("visibility_key", StoryPrivacy.EVERYONE.value)
            }!!
        val selectedPrivacyPosition = selectedPrivacy.ordinal

        viewModel.selectedPrivacy = selectedPrivacy
        viewModel.run {
            // The branches key on the enum ordinal, so they depend on StoryPrivacy's declaration
            // order. Each branch sets exactly one of the three flags to true, and any ordinal
            // outside 0..2 leaves all of them unset.
            when (selectedPrivacyPosition) {
                0 -> {
                    contactsOnlySelected.value = true
                    everyoneSelected.value = false
                    privateSelected.value = false
                    subtitleRes.value = R.string.visible_for_my_contacts
                }
                1 -> {
                    contactsOnlySelected.value = false
                    everyoneSelected.value = true
                    privateSelected.value = false
                    subtitleRes.value = R.string.visible_for_all_supertext_users
                }
                2 -> {
                    contactsOnlySelected.value = false
                    everyoneSelected.value = false
                    privateSelected.value = true
                    subtitleRes.value = R.string.visible_for_only_selected_supertext_users
                }
            }
        }

        viewBinding.contactsOnly.setOnClickListener(StoryVisibilityClickListener(this, 1))
        viewBinding.everyone.setOnClickListener(StoryVisibilityClickListener(this, 0))
        viewBinding.privateStories.setOnClickListener(StoryVisibilityClickListener(this, 2))
        // A missing contacts permission leads to a permission request; when it is granted, the contacts
        // sync is run again. On denial, a message goes to toastMessage, which is shown as a
        // toast. A permanent denial does nothing.
        viewModel.requestContactsPermissionEvent.observe(this) {
            contactsPermission.request(object : PermissionRequestListener {
                override fun onGranted() {
                    viewModel.doContactsSync()
                }

                override fun onDenied() {
                    viewModel.toastMessage.value = (
                        viewModel.resourceProvider.getString(
                            R.string.contacts_permission_needed,
                            "Chatterbox"
                        )
                    )
                }

                override fun onPermanentlyDenied() {
                }
            })
        }

        viewBinding.privateStoryCancel.setOnClickListener(StoryVisibilityClickListener(this, 4))
        viewBinding.privateStorySave.setOnClickListener(StoryVisibilityClickListener(this, 3))

        // This observer and the two like it below each drive one check mark, so the visible check
        // marks always follow the three selection flags.
        viewModel.everyoneSelected.observe(this) {
            viewBinding.everyoneImgChecked.visibility =
                if (it) View.VISIBLE
                else View.GONE
        }
        viewModel.toastMessage.observe(this) { showToast(it) }
        viewModel.privateSelected.observe(this) {
            viewBinding.selectedContactsImgChecked.visibility =
                if (it) View.VISIBLE
                else View.GONE
        }

        // Each selectionData emission opens contact selection, and its result comes back through
        // selectContactsLauncher into selectedContactsUpdated.
        viewModel.selectionData.observe(this) {
            selectContactsLauncher.launch(it)
        }
        viewModel.contactsOnlySelected.observe(this) {
            viewBinding.contactsImgChecked.visibility =
                if (it) View.VISIBLE
                else View.GONE
        }
        viewModel.subtitleRes.observe(this) {
            // The value is a string resource id, so it is resolved here before it becomes the
            // privateStoryCancel text.
            viewBinding.privateStoryCancel.text = getString(it)
        }
        viewModel.saveButtonText.observe(this) {
            viewBinding.privateStorySave.text = it
        }

        // Through EventObserver each selection event is handled only once. The choice is stored
        // under "selection_result", the same key parseResult reads, and finish() then returns
        // RESULT_OK to the caller.
        viewModel.selectionResult.observe(this, EventObserver<StoryVisibilitySelection> {
            val returnIntent = Intent()
            returnIntent.putExtra("selection_result", it)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The group sees the result before super does, so the listener passed in the permission
        // observer gets its callback.
        contactsPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Registration happens in a property initializer, during construction, because the Activity
     * Result API rejects registration once the activity has reached STARTED.
     */
    private val selectContactsLauncher =
        registerForActivityResult(ContactsSelectionActivity.Companion.SelectContacts()) {
            // The returned value is cast to SelectionData before it is passed on. A value of any
            // other type would throw ClassCastException here.
            viewModel.selectedContactsUpdated(it as SelectionData)
        }

    companion object {
        /**
         * Callers launch it with Unit and get back the chosen StoryVisibilitySelection or null.
         */
        class SelectStoryPrivacy : ActivityResultContract<Unit, StoryVisibilitySelection?>() {
            override fun createIntent(context: Context, input: Unit): Intent {
                return Intent(context, ChooseStoryVisibilityBottomDialogActivity::class.java)
            }

            override fun parseResult(resultCode: Int, intent: Intent?): StoryVisibilitySelection? {
                // Any result code other than RESULT_OK, for example a back press, yields null. A
                // missing intent or a missing extra also yields null.
                return if (resultCode == Activity.RESULT_OK) {
                    (intent?.getSerializableExtra("selection_result")
                            as StoryVisibilitySelection?)
                } else {
                    null
                }
            }
        }
    }
}
