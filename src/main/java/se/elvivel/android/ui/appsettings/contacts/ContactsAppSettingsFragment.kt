/*
 * Runs the contacts sync settings screen, where two switches write phonebook flags into the view
 * model's app settings and then call updateSyncState with the current permission state. View model
 * events drive the flow: a disclosure dialog first, then a request for READ_CONTACTS and
 * WRITE_CONTACTS together, plus link opening and error toasts. contactPermission is assigned in
 * onViewCreated after the observers and listeners are registered, and permission results reach it
 * only through onRequestPermissionsResult. If the permission is missing when the view is created,
 * both flags are cleared.
 */
package se.elvivel.android.ui.appsettings.contacts

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.WRITE_CONTACTS
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.observeEventFragment
import se.mitarix.utils.livedata.observeFragment
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentAppsettingsContactsBinding
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.permission.PermissionRequestListener
import se.elvivel.android.ui.appsettings.BaseAppSettingFragment
import se.elvivel.android.ui.chatcreation.ProminentDisclosureDialog
import se.elvivel.android.util.extensions.openLink

class ContactsAppSettingsFragment :
    BaseAppSettingFragment(R.layout.fragment_appsettings_contacts) {

    private val viewBinding by viewBinding(FragmentAppsettingsContactsBinding::bind)

    private val viewModel by viewModel<ContactsAppSettingsViewModel>()

    /**
     * Lateinit, so any listener or observer that reads it before the assignment in onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var contactPermission: PermissionGroup

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each switch shows the flag its own listener below writes.
        viewModel.contactsSyncEnabled.observeFragment<Boolean, Boolean>(this) {
            viewBinding.savedContactsSwitch.setSwitchValue(it)
        }

        viewModel.calendarSyncEnabled.observeFragment<Boolean, Boolean>(this) {
            viewBinding.syncEventsSwitch.setSwitchValue(it)
        }

        viewModel.contactsPermissionEvent.observeFragment<Unit, Unit>(this) {
            // Each contactsPermissionEvent emission asks for both contact permissions. Granted enables sync;
            // denied resets the settings and shows an error naming the app.
            contactPermission.requestFromFragment(this, object : PermissionRequestListener {
                override fun onGranted() {
                    viewModel.updateSyncState(true)
                }

                override fun onDenied() {
                    viewModel.resetSettings()
                    viewModel.errorMessage.postEvent(
                        viewModel.resources.getFormattedString(
                            R.string.contacts_permissions_error,
                            viewModel.resources.getString(R.string.app_name)
                        )
                    )
                }

                // Left empty, so a permanent denial keeps the current settings and shows no error
                // message.
                override fun onPermanentlyDenied() {
                }
            })
        }

        viewModel.prominentDisclosureEvent.observeFragment<Unit, Unit>(this) {
            // Accepting starts the permission request through contactsPermissionEvent. Declining or closing
            // resets the settings.
            ProminentDisclosureDialog(
                requireContext(),
                onAccept = { viewModel.contactsPermissionEvent.value = Unit },
                onDecline = { viewModel.resetSettings() },
                onDismiss = { viewModel.resetSettings() }
            ).show()
        }

        viewModel.openLinkEvent.observeFragment<Uri, Uri>(this) { uri ->
            openLink(uri.toString())
        }

        viewModel.errorMessage.observeEventFragment(this) {
            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
        }

        setupToolbar(viewBinding.toolbarView.toolbarView)

        // The grant state is read before the flag is written and passed to updateSyncState. The
        // view model then decides from the stored flags and the current grant whether to sync or
        // to start the disclosure flow.
        viewBinding.savedContactsSwitch.setOnSwitchChangeListener { isChecked ->
            val previous = contactPermission.isGranted()
            with(viewModel) {
                appSettings.isPhonebookSyncEnabled = (isChecked)
                updateSyncState(previous)
            }
        }

        // Same pattern as the saved contacts switch, but this one writes
        // isPhonebookContactsSyncEnabled, the flag paired with the events switch.
        viewBinding.syncEventsSwitch.setOnSwitchChangeListener { isChecked ->
            val previous = contactPermission.isGranted()
            with(viewModel) {
                appSettings.isPhonebookContactsSyncEnabled = (isChecked)

                updateSyncState(previous)
            }
        }

        // Both contact permissions form one group, so a single request covers reading and writing,
        // and isGranted reports on them as a whole.
        contactPermission = PermissionGroup(
            requireActivity(),
            10,
            listOf(READ_CONTACTS, WRITE_CONTACTS)
        )

        with(viewModel) {
            if (!contactPermission.isGranted()) {
                // Ensure contacts sync settings are disabled if permission is removed without the app having been able to react/disabled them.
                appSettings.isPhonebookContactsSyncEnabled = (false)
                appSettings.isPhonebookSyncEnabled = (false)
                // Passing false tells the view model that permission is absent even though both
                // flags are already off.
                updateSyncState(false)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets the group match it to its request code and notify the
        // listener given in requestFromFragment. Without this call, none of onGranted, onDenied or
        // onPermanentlyDenied would run.
        contactPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        /**
         * Takes no arguments; all screen state comes from the view model.
         */
        fun createInstance() = ContactsAppSettingsFragment()
    }
}
