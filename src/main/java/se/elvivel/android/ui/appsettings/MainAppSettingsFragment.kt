/*
 * Shows the main app settings screen: a profile header with name, phone number, carrier and
 * avatar, plus a list of settings items supplied by the view model. Clicks do not navigate
 * directly. They post events to LiveData fields in the view model, and the observers registered in
 * onViewCreated react by starting activities, opening a share chooser, or showing a theme or
 * language picker. A chosen theme comes back through the ThemeClickDialogListener callback and is
 * passed to the view model. Every observer is bound to the view lifecycle, so the wiring is redone
 * each time the view is created.
 */
package se.elvivel.android.ui.appsettings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.setVisibleOrGone
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentAppsettingsMainBinding
import se.elvivel.android.store.StickerStoreUtil
import se.elvivel.android.story.StoryArchiveActivity
import se.elvivel.android.ui.appsettings.appinfo.AppInfoActivity
import se.elvivel.android.ui.appsettings.contacts.ContactsAppSettingsActivity
import se.elvivel.android.ui.appsettings.editaccount.EditAccountActivity
import se.elvivel.android.ui.appsettings.help.HelpAppSettingsActivity
import se.elvivel.android.ui.appsettings.notification.NotificationAppSettingsActivity
import se.elvivel.android.ui.appsettings.storage.StorageAppSettingsActivity
import se.elvivel.android.ui.blockedusers.BlockedUsersListActivity
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions
import se.elvivel.android.ui.certificate.CertificatesActivity
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.contacts.ContactsActivity
import se.elvivel.android.ui.favorite.FavoritesListActivity
import se.elvivel.android.ui.hybridgroupsettings.HybridMessagingSettingsActivity
import se.elvivel.android.ui.misc.debug.DebugActivityV2
import se.elvivel.android.ui.qr.personal.PersonalQROnlyActivity
import se.elvivel.android.ui.reminder.RemindersActivity
import se.elvivel.android.util.extensions.showLanguageSelector

/**
 * Acts as the theme dialog listener, so it receives the selection made in the theme bottom dialog.
 */
class MainAppSettingsFragment : BaseAppSettingFragment(R.layout.fragment_appsettings_main),
    ThemeClickDialogListener {

    /**
     * The binding delegate binds to the fragment's root view, so it is only usable while the view
     * exists, from onViewCreated until the view is destroyed.
     */
    private val viewBinding: FragmentAppsettingsMainBinding by viewBinding(FragmentAppsettingsMainBinding::bind)
    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so its state and events are
     * shared with other fragments of that activity and outlive this fragment's view.
     */
    val viewModel: MainAppSettingsViewModel by sharedViewModel()

    /**
     * The launcher is registered as a field initializer because activity result launchers must be
     * registered before the fragment is created; registering later throws. A null result opens no
     * chat.
     */
    private val contactsLauncher =
        registerForActivityResult(ContactsActivity.Companion.CreateChat()) {
            it?.let { ChatViewActivity.startWithOptions(requireActivity(), it) }
        }

    /**
     * Only forwards the choice; applying and storing the theme is left to the view model.
     */
    override fun onThemeSelected(option: ThemeOption) {
        viewModel.updateTheme(option)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Takes a local copy so every lambda below captures one reference instead of reading the
        // delegated property each time.
        val viewModel = viewModel

        // Runs on every view creation, including when the fragment returns from the back stack.
        viewModel.init()

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // re-creating the view does not stack duplicate handlers.
        viewModel.supportedLocales.observe(
            viewLifecycleOwner,
            EventObserver { supportedLocales ->
                requireActivity().showLanguageSelector(supportedLocales) { localeName ->
                    viewModel.setLocale(localeName)
                }
            }
        )

        viewModel.themeClicked.observe(viewLifecycleOwner, EventObserver {
            val bottomDialogItems =
                ThemeOption.values().map {
                    BottomDialogItem(it.value, it.titleRes)
                }

            val bottomDialogListOptions = BottomDialogListOptions(null, bottomDialogItems)

            val dialogFragment = ThemeBottomDialog()
            // The options travel in the arguments bundle, which the framework restores if the
            // dialog is re-created. bundleOf throws for values that cannot go into a Bundle.
            dialogFragment.arguments = bundleOf(
                "options" to bottomDialogListOptions
            )
            // The dialog is shown through childFragmentManager, so it is owned by this fragment
            // rather than by the activity.
            dialogFragment.show(
                childFragmentManager, "ThemeBottomDialog"
            )
        })

        viewModel.appSettingsItems.observe(
            viewLifecycleOwner,
            NotNullObserver { items ->
                viewBinding.rvOptions.layoutManager = LinearLayoutManager(requireContext())
                viewBinding.rvOptions.adapter = AppSettingsItemsAdapter(items)
            }
        )

        viewModel.userData.observe(viewLifecycleOwner, NotNullObserver {
            viewBinding.tvName.text = it.nickname

            // Phone number and carrier are optional. Each view's visibility follows its own null
            // check, so one can show while the other is hidden.
            val phoneNumber = it.phoneNumber
            val carrier = it.carrier
            viewBinding.userPhonenumber.setVisibleOrGone(phoneNumber != null)
            viewBinding.userPhonenumber.text = phoneNumber
            viewBinding.userOperator.setVisibleOrGone(carrier != null)
            viewBinding.userOperator.text = carrier
            bindUserAvatar(viewBinding.avatar, it)
        })

        viewModel.messageEvent.observe(viewLifecycleOwner, EventObserver {
            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
        })

        viewModel.shareAppClicked.observe(viewLifecycleOwner, EventObserver {
            val mimeType = "text/plain"
            val title = requireActivity().getString(R.string.app_chooser_title)
            val textToSend = requireActivity().getString(R.string.share_app_text)

            // createChooserIntent wraps the plain-text send intent so the chooser is shown with
            // the given title.
            val shareIntent = ShareCompat.IntentBuilder(requireActivity())
                .setType(mimeType)
                .setChooserTitle(title)
                .setText(textToSend)
                .createChooserIntent()

            requireActivity().startActivity(shareIntent)
        })

        viewModel.qrCodeClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), PersonalQROnlyActivity::class.java))
        })

        viewModel.secondClicked.observe(viewLifecycleOwner, EventObserver {
            StickerStoreUtil.openStickerStore(requireActivity())
        })

        viewModel.contactsClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), ContactsAppSettingsActivity::class.java))
        })

        viewModel.fourthClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), NotificationAppSettingsActivity::class.java))
        })

        viewModel.fifthClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), HelpAppSettingsActivity::class.java))
        })

        viewModel.seventhClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), EditAccountActivity::class.java))
        })

        viewModel.debugClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), DebugActivityV2::class.java))
        })

        viewModel.remindersClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), RemindersActivity::class.java))
        })

        viewModel.newChatClicked.observe(viewLifecycleOwner, EventObserver {
            // The input is Unit; the result is handled by contactsLauncher's callback above.
            contactsLauncher.launch(Unit)
        })

        viewModel.storageClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), StorageAppSettingsActivity::class.java))
        })

        viewModel.hybridMessagingClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), HybridMessagingSettingsActivity::class.java))
        })

        viewModel.conditionalFeatureClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), FavoritesListActivity::class.java))
        })

        viewModel.featureClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), BlockedUsersListActivity::class.java))
        })

        viewModel.profileClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), StoryArchiveActivity::class.java))
        })

        viewModel.enterpriseNoticesClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), CertificatesActivity::class.java))
        })

        viewModel.aboutClicked.observe(viewLifecycleOwner, EventObserver {
            requireActivity().startActivity(Intent(requireActivity(), AppInfoActivity::class.java))
        })

        // These header views post the same events the view model exposes, so they reach the
        // observers above. The avatar posts seventhClicked, which opens EditAccountActivity.
        viewBinding.ivOpenQrCode.setOnClickListener { viewModel.qrCodeClicked.postUnitEvent() }
        viewBinding.avatar.setOnClickListener { viewModel.seventhClicked.postUnitEvent() }
        viewBinding.btnInviteFriend.setOnClickListener { viewModel.shareAppClicked.postUnitEvent() }
    }

    companion object
}
