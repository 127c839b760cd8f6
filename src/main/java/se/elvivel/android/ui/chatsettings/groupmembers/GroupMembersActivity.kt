/*
 * Shows a group chat's member list and connects the screen to two view models.
 * GroupMembersViewModel handles the list, adding contacts and navigation, and
 * MemberOptionViewModel handles long-press options and member removal. onCreate reads the group
 * id, binds both view models to the same ChatID, and then subscribes to their LiveData. Each
 * one-shot Event becomes a dialog, a toast or a started activity. Contacts scanned from QR codes
 * arrive through the QRCodeScannerListener callbacks and are either added at once or added after a
 * name prompt. A chat id returned from a user profile is passed back to the caller as this
 * activity's result, which also closes this screen.
 */
package se.elvivel.android.ui.chatsettings.groupmembers

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.DialogActionListener
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventDelayedHandleObserver
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.showAlertDialog
import se.mitarix.utils.showMessageDialog
import se.mitarix.utils.showToast
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityUserListBinding
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.chatcreation.AddUserFailArrayAdapter
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.chatcreation.DialogDismissListener
import se.elvivel.android.ui.chatcreation.OnOkClickListener
import se.elvivel.android.ui.chatcreation.ShowEnterUserNameDialogInfo
import se.elvivel.android.ui.chatcreation.showNameDialog
import se.elvivel.android.ui.chatsettings.MemberLongClickBottomDialog
import se.elvivel.android.ui.chatsettings.MemberLongClickListener
import se.elvivel.android.ui.chatsettings.UsersListAdapter
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.userprofile.UserProfileActivity
import se.elvivel.android.ui.onboarding.OnboardingActivity
import se.elvivel.android.ui.qr.DialogAddedToTheGroupWithNumber
import se.elvivel.android.ui.qr.QRCodeScannerListener
import se.elvivel.android.ui.qr.group.GroupQRActivity
import se.elvivel.android.ui.qr.group.GroupQRCodeOnlyActivity
import se.elvivel.android.ui.qr.personal.PersonalQRActivity
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.android.util.extensions.showAddUserFailDialog
import se.elvivel.android.util.extensions.showDeleteUserDialog
import se.elvivel.librarycurrentuser.PhoneNumber

/**
 * Scanned contacts and member removal requests both arrive here, because the activity is the QR
 * scanner callback and the member long-click listener, and are forwarded to the view models.
 */
class GroupMembersActivity : BaseActivity(R.layout.activity_user_list), QRCodeScannerListener, MemberLongClickListener {
    companion object {
        const val GROUP_ID_EXTRA = "group_id"

        /**
         * Starts the activity for a result with request code 85, so a chat id returned later in
         * onActivityResult reaches the calling activity.
         */
        fun start(activity: Activity, groupId: Long) {
            val intent = Intent(activity, GroupMembersActivity::class.java)
            intent.putExtra(GROUP_ID_EXTRA, groupId)
            activity.startActivityForResult(intent, 85)
        }
    }


    val viewBinding: ActivityUserListBinding by viewBinding(ActivityUserListBinding::bind)
    val groupMembersViewModel: GroupMembersViewModel by viewModel()
    private val memberOptionViewModel: MemberOptionViewModel by viewModel()
    /**
     * Created in onCreate and used by showLoading and LoadingCountDownTimer, so neither may run
     * before onCreate.
     */
    lateinit var loadingDialog: ProgressDialog
    lateinit var adapter: UsersListAdapter


    /**
     * A non-blank name adds the contact at once; a null or blank name defers the add until the
     * user enters a name in the dialog observed on showEnterUserNameDialogEvent.
     */
    override fun onUrlScanned(st3Id: String, name: String) {
        if (!name.isNullOrBlank()) {
            groupMembersViewModel.addContact(Contact(ContactBuilder(st3Id, name)))
        } else {
            groupMembersViewModel.showEnterUserNameDialogEvent.value = Event(ShowEnterUserNameDialogInfo(st3Id))
        }
    }

    override fun onRemoveUser(user: User) {
        // This only asks for removal; the confirmation arrives back through removeUserDialog, and
        // the delete itself happens through onConfirmDeletionClick.
        memberOptionViewModel.requestRemoval(user)
    }

    /**
     * Works like onUrlScanned but for phone-number codes: a blank name delays the add until the
     * name dialog, and the event carries only the phone number.
     */
    override fun onPhoneNumberScanned(name: String, phoneNumber: PhoneNumber) {
        if (!name.isNullOrBlank()) {
            groupMembersViewModel.addContact(Contact(ContactBuilder(phoneNumber, name, false)))
        } else {
            groupMembersViewModel.showEnterUserNameDialogEvent.value = Event(ShowEnterUserNameDialogInfo(phoneNumber = phoneNumber))
        }
    }

    override fun onChatIdScanned(chatId: ChatID, isEmailInvite: Boolean) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter = UsersListAdapter(this, { user ->
            groupMembersViewModel.onMemberClicked(user)
        }, { user ->
            memberOptionViewModel.onMemberLongClickedAction(user)
        })

        // If the extra is missing, the group id is 0, and the view models are still set up, with
        // ChatID(0).
        val groupId = intent.getLongExtra(GROUP_ID_EXTRA, 0)
        val chatId = ChatID(groupId)

        // The dialog cannot be cancelled, so back presses and outside taps leave it open; the user
        // can close it only with the negative button, which LoadingCountDownTimer enables after
        // five seconds.
        loadingDialog = ProgressDialog(this).apply {
            setCancelable(false)
            setMessage(getString(R.string.loading_data))
            setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), DialogActionListener(6))
        }


        setSupportActionBar(viewBinding.actionBar.toolbarView)
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        // Both view models are bound to the same ChatID before any of the observers below are
        // attached.
        groupMembersViewModel.init(chatId)
        memberOptionViewModel.setChatId(chatId)



        viewBinding.userList.layoutManager = LinearLayoutManager(this)
        viewBinding.userList.adapter = adapter

        // errorMessage, members, loading and canEdit are all handled by GroupMembersObserver, and
        // its Event value tells it which stream it is serving.
        groupMembersViewModel.errorMessage.observe(this, GroupMembersObserver(this, GroupMembersObserver.Event.DONE))
        groupMembersViewModel.members.observe(this, GroupMembersObserver(this, GroupMembersObserver.Event.USER_DATA))
        groupMembersViewModel.openProfileEvent.observe(this, EventObserver { openProfileData ->
            UserProfileActivity.start(this, openProfileData.chat.id, openProfileData.user.userId, false)
        })

        groupMembersViewModel.openOnboardingEvent.observe(this, EventObserver {
            OnboardingActivity.start(this, true)
        })

        groupMembersViewModel.openGroupQrCodeEvent.observe(this, EventObserver { chat ->
            val hasJoinCode = chat.hasJoinCode
            val id = chat.id

            // Chats with a join code open GroupQRActivity without preselecting the QR screen, and
            // other chats open GroupQRCodeOnlyActivity; both use request code 37.
            if(hasJoinCode) {
                // This id shadows the outer ChatID with its raw Long value, which is the value the
                // extra carries.
                val id = id.value

                val intent = Intent(this, GroupQRActivity::class.java)
                intent.putExtra("group_id", id)
                intent.putExtra("select_qr_screen", false)
                startActivityForResult(intent,37)

            } else
            {
                val id = id.value

                val intent = Intent(this, GroupQRCodeOnlyActivity::class.java)
                intent.putExtra("group_id", id)
                startActivityForResult(intent,37)
            }
        })


        groupMembersViewModel.addMembersEvent.observe(this, EventObserver { chat ->
            val options = ChatCreationOptions.fromChat(chat)

            ChatCreationActivity.start(this, options)

            // This screen closes as soon as chat creation opens, so pressing back from chat
            // creation does not return to the member list.
            finish()
        })
        // The dismiss listener and both button listeners receive the whole Event, not just its
        // content.
        groupMembersViewModel.showAddMembersDialogEvent.observe(this, EventDelayedHandleObserver {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(it.content)
                .setOnDismissListener(DialogDismissListener(it, 1))
                    .setPositiveButton(R.string.group_add_members_register,
                        GroupMembersDialogClickListener(it, this, GroupMembersDialogClickListener.GroupMembersDialogClickEvent.SUCCESS))
                .setNegativeButton(R.string.gs_add_members_qr,
                    GroupMembersDialogClickListener(it, this, GroupMembersDialogClickListener.GroupMembersDialogClickEvent.TITLE))
            // The negative button exists only after show(), so its gravity can only be set on the
            // dialog that show() returns.
            builder.show().getButton(DialogInterface.BUTTON_NEGATIVE).gravity = Gravity.END
        })

        groupMembersViewModel.loading.observe(this, GroupMembersObserver(this, GroupMembersObserver.Event.LOADING))

        // Each count event opens a fragment dialog, with the body text resource and the member
        // number passed as arguments.
        groupMembersViewModel.memberCount.observe(this, EventObserver{
            val bundle = Bundle()
            bundle.putInt("body_text_key", R.string.group_added_message_user_in_group)
            bundle.putInt("user_number_in_group_key", it)
            val dialog = DialogAddedToTheGroupWithNumber()
            dialog.arguments = bundle
            dialog.show(supportFragmentManager, "dialog_3")
        })


        groupMembersViewModel.contactWarning.observe(this, EventObserver {
            // The warning messages are listed, and the callback runs the event's action only when
            // one is set.
            showAddUserFailDialog(AddUserFailArrayAdapter(this, it.messages)) { it.action?.invoke() }
        })

        groupMembersViewModel.addContactError.observe(this, EventObserver {
            showAlertDialog(it)
        })

        // No-op observer that keeps the chat LiveData active
        groupMembersViewModel.chatLiveData.observe(this, Observer<Chat?> { })

        groupMembersViewModel.canEdit.observe(this, GroupMembersObserver(this, GroupMembersObserver.Event.ADD_VISIBILITY))
        // Here the event is marked handled only inside onNameEntered, not when the observer first
        // receives it.
        groupMembersViewModel.showEnterUserNameDialogEvent.observe(this, EventDelayedHandleObserver{
            val hintText = getString(R.string.dialog_title_set_name)
            showNameDialog(hintText, object: OnOkClickListener{
                override fun onNameEntered(name: String) {
                    it.hasBeenHandled = true
                    val userData = it.content as ShowEnterUserNameDialogInfo
                    groupMembersViewModel.loading.value = true
                    val phoneNumber = userData.phoneNumber
                    // A plausible phone number wins over st3ID, so info that carries both adds a
                    // phone contact; if neither is usable, errorMessage gets
                    // error_invalid_contact.
                    if (PhoneNumber.isPlausible(phoneNumber)) {
                        groupMembersViewModel.addContact(Contact(ContactBuilder(phoneNumber!!, name, false)))
                    } else {
                        val st3Id = userData.st3ID
                        if (st3Id.isNotNullOrBlank()) {
                            groupMembersViewModel.addContact(Contact(ContactBuilder(st3Id!!, name)))
                        } else {
                            groupMembersViewModel.errorMessage.value = R.string.error_invalid_contact
                        }
                    }
                }
            })
        })

        // Tapping the add area hands the decision to the view model.
        viewBinding.contentNfc.setOnClickListener { groupMembersViewModel.onAddMembersClicked() }

        // Long-clicks reach memberOptions from the adapter through onMemberLongClickedAction, and
        // each one opens the options bottom sheet.
        memberOptionViewModel.memberOptions.observe(this, EventObserver {
            MemberLongClickBottomDialog.show(supportFragmentManager, it)
        })

        memberOptionViewModel.removeUserDialog.observe(this, EventObserver {
            showDeleteUserDialog(it.user, it.showLongConfirmation) {
                memberOptionViewModel.onConfirmDeletionClick(it.user)
            }
        })

        // The event value fills the placeholder in warning_member_deletion.
        memberOptionViewModel.periodMessage.observe(this, EventObserver {
            val message = this.getString(R.string.warning_member_deletion, it)
            showMessageDialog(message) {}
        })

        memberOptionViewModel.toastMessage.observe(this, EventObserver {
            showToast(it)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Every result is passed to PersonalQRActivity first, whatever its request code.
        PersonalQRActivity.handleScanResult(this, requestCode, resultCode, intent)

        // Any returned intent that carries a chat id, not only one from the profile, closes this
        // screen and sends the id back as RESULT_OK under chat_id.
        val result = UserProfileActivity.getChatIdFromIntent(intent)

        if (result != null) {
            val data = Intent()
            val bundle = Bundle()
            bundle.putSerializable("chat_id", result)
            data.putExtras(bundle)
            setResult(Activity.RESULT_OK,data)
            finish()
        }
    }

    /**
     * loadingDialog must already have been created in onCreate.
     */
    fun showLoading(show: Boolean) {
        if (show) loadingDialog.show() else loadingDialog.dismiss()
    }

    /**
     * Returns true for every item, so no menu item reaches the superclass; only the home item does
     * anything, and it acts as a back press.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
