/*
 * A base fragment that shows one media message and its bottom bar. It reads the message from its
 * arguments, starts the view model's message flow, and binds the view model's LiveData to the bar
 * returned by getBottomMenu. A menu choice comes back through onItemSelected and is posted on
 * menuActionEvent. Its observer maps the item id to an ActionOptions value and calls
 * MessageActionViewModel. That view model's events then open dialogs, share files, start
 * forwarding or launch the doodle screen. Subclasses supply the layout, the bottom bar binding and
 * initMessage.
 */
package se.elvivel.android.imagesviewer

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.util.Calendar
import se.mitarix.doodle.ui.activity.DoodleActivity
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.showAlertDialog
import se.mitarix.utils.showToast
import se.elvivel.android.R
import se.elvivel.android.databinding.MediaViewerBottomBarBinding
import se.elvivel.android.domain.message.Message
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogItemSelectedListener
import se.elvivel.android.ui.chatview.ActionOptions
import se.elvivel.android.ui.chatview.MessageActionViewModel
import se.elvivel.android.ui.chatview.ReactionPopUp
import se.elvivel.android.ui.chatview.ReportUserDialog
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.forward.ForwardActivity
import se.elvivel.android.ui.reactions.ReactionsBottomDialogListFragment
import se.elvivel.android.util.extensions.ShareUtil
import se.elvivel.android.util.extensions.requestPermission

/**
 * The layout resource goes straight to BaseFragment. Subclasses must keep getBottomMenu usable
 * whenever a view-lifecycle observer can fire.
 */
abstract class SingleMediaVisualizerFragment(@LayoutRes layoutRes: Int) : BaseFragment(layoutRes),
    BottomDialogItemSelectedListener {

    /**
     * Koin creates this view model, which holds the current message, the menu events and the text
     * the bottom bar shows.
     */
    private val mediaViewModel: BaseMediaVisualizerViewModel by viewModel()
    val messageActionViewModel: MessageActionViewModel by viewModel()
    /**
     * The value is lazy because requireActivity throws before the fragment is attached. The group
     * is built on first use, which is the first SAVE or SHARE or the first permission result.
     */
    private val writeExternalStorage by lazy {
        PermissionGroup(
            requireActivity(),
            PERMISSION_REQUEST_CODE,
            listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        )
    }

    /**
     * Every observer below calls this each time it runs, so it must return a bound bar for as long
     * as the view exists.
     */
    abstract fun getBottomMenu(): MediaViewerBottomBarBinding

    /**
     * This runs before the message flow starts. savedInstanceState is passed on so a subclass can
     * restore its own state.
     */
    abstract fun initMessage(message: Message, savedInstanceState: Bundle?)

    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        // The message is read from the view model when the item is selected, not when the menu was
        // built.
        val message = mediaViewModel.message
        // The menu choice is posted as an Event on menuActionEvent and handled by the observer below.
        // The Event wrapper lets EventObserver consume it once.
        mediaViewModel.menuActionEvent.value = Event(BaseMediaVisualizerViewModel.MenuAction(message, bottomDialogItem))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are passed to the group so it can act on a grant for its own request code (16).
        writeExternalStorage.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments nothing is loaded, but every observer below is still registered. If
        // "message" is missing or is not a Message, the cast throws.
        arguments?.let { arguments ->
            (arguments.getSerializable("message") as Message).let { message ->
                val enableDoodle = arguments.getBoolean("enable_doodle", true)
                val channelInfo: Message.ChannelData? = arguments.getParcelable("channel_information")
                initMessage(message, savedInstanceState)
                // asLiveData only collects while the LiveData has an active observer. The empty
                // observer is what keeps the flow running, and only while the view lifecycle is at
                // least STARTED.
                mediaViewModel.listenMessages(
                    mediaViewModel.repository.getMessageUserFlow(message, channelInfo),
                    enableDoodle,
                    channelInfo
                ).asLiveData(mediaViewModel.viewModelScope.coroutineContext)
                    .observe(viewLifecycleOwner) {
                        /* IGNORE */
                    }
            }
        }
        mediaViewModel.imageVisualizerBridge.liveData.observe(viewLifecycleOwner) {
            it?.let { visualizerState ->
                if (visualizerState == ImagesVisualizerState.HIDE) {
                    getBottomMenu().mediaViewerText.toggleTitle(false)
                }
            }
        }
        mediaViewModel.chatTitle.observe(viewLifecycleOwner) { chatTitle ->
            getBottomMenu().mediaViewerText.chatTitle = chatTitle
        }
        mediaViewModel.fileName.observe(viewLifecycleOwner) { fileName ->
            getBottomMenu().mediaViewerText.fileName = fileName
        }
        mediaViewModel.statusText.observe(viewLifecycleOwner) { statusText ->
            getBottomMenu().mediaViewerText.statusText = statusText
        }
        mediaViewModel.messageText.observe(viewLifecycleOwner) { messageText ->
            getBottomMenu().mediaViewerText.messageText = messageText
        }
        mediaViewModel.hasText.observe(viewLifecycleOwner) { hasText ->
            getBottomMenu().mediaViewerText.showMessageText = hasText
        }
        // Each event replaces the menu button's click listener, so a click always uses the latest
        // list of items.
        mediaViewModel.bottomDialogItems.observe(viewLifecycleOwner, EventObserver { bottomDialogItems ->
            getBottomMenu().menuButton.setOnClickListener(MenuOptionsClickListener(this, bottomDialogItems))
        })
        // Any error event closes the host activity.
        mediaViewModel.errorEvent.observe(viewLifecycleOwner, EventObserver {
            activity?.finish()
        })
        mediaViewModel.reactionsState.observe(viewLifecycleOwner) { reactionsInfo: BaseMediaVisualizerViewModel.ShowReactions ->
            getBottomMenu().reactionsView.setReactions(
                listOf(reactionsInfo.message),
                {
                    // When enableClick is false, tapping the reactions does nothing. Otherwise
                    // stid!! throws if the message has no stid.
                    if (reactionsInfo.enableClick) {
                        val messageStId = reactionsInfo.message.messageIds.stid!!
                        val fragment = ReactionsBottomDialogListFragment()
                        fragment.arguments = bundleOf("message_st_id" to messageStId)
                        fragment.show(childFragmentManager, "ReactionsDialog")
                    }
                },
                false
            )
        }

        mediaViewModel.menuActionEvent.observe(viewLifecycleOwner, EventObserver { menuAction ->
            val message = listOf(menuAction.message)
            // first throws NoSuchElementException when no option has this code. Options that match
            // but are not listed reach the else branch and throw.
            when (ActionOptions.values().first { it.code == menuAction.bottomDialogItem.itemId }) {
                ActionOptions.DELETE -> messageActionViewModel.prepareDelete(message)
                ActionOptions.FORWARD -> messageActionViewModel.forwardMessagesEvent.value = Event(message)
                // SAVE and SHARE run only through requestPermission with the write-storage group.
                // The call happens after the permission is available.
                ActionOptions.SAVE ->
                    requestPermission(writeExternalStorage) {
                        messageActionViewModel.onSaveImageClick(menuAction.message)
                    }
                ActionOptions.DOODLE -> messageActionViewModel.onDoodleClick(menuAction.message)
                ActionOptions.SHARE -> {
                    requestPermission(writeExternalStorage) {
                        messageActionViewModel.onShareAttachmentClick(menuAction.message)
                    }
                }
                ActionOptions.ADD_TO_FAVORITE -> messageActionViewModel.onAddToFavorite(message)
                ActionOptions.REMOVE_FROM_FAVORITE -> messageActionViewModel.onRemoveFromFavorite(message)
                ActionOptions.PIN_MESSAGE -> messageActionViewModel.onPinMessageClick(message)
                ActionOptions.UNPIN_MESSAGE -> messageActionViewModel.onUnpinMessageClick(message)
                ActionOptions.REPORT_MESSAGE ->
                    ReportUserDialog(requireContext(), R.string.report_the_message, true).show {
                        messageActionViewModel.reportMessage(menuAction.message)
                    }
                ActionOptions.REPORT_USER ->
                    ReportUserDialog(requireContext(), R.string.report_the_user, true).show {
                        messageActionViewModel.reportUser(menuAction.message, it)
                    }
                ActionOptions.REACTION -> {
                    val reactionPopUp = ReactionPopUp(requireContext()) {
                        messageActionViewModel.onReactionPopUpClick(menuAction.message, it)
                    }
                    // message holds exactly one element, so first() is the selected message.
                    reactionPopUp.setUpAdapter(message.first())
                    // The popup is centred on the sender text view with no offset.
                    reactionPopUp.showAtLocation(getBottomMenu().messageSenderTextView, Gravity.CENTER, 0, 0)
                }
                ActionOptions.REMINDER_ADD -> {
                    messageActionViewModel.showReminderOptions(menuAction.message)
                }
                ActionOptions.REMINDER_REMOVE -> {
                    messageActionViewModel.onOptionMessageReminderRemoveClick(listOf(menuAction.message))
                }
                else -> throw RuntimeException("Not supported menu")
            }
        })

        messageActionViewModel.deleteDialogData.observe(viewLifecycleOwner, EventObserver { data ->
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(R.string.chat_action_delete_single_confirm)
            // Buttons are added only when the data allows them. With neither flag set, the dialog
            // offers only Cancel.
            if (data.enableDeleteForMe) {
                builder.setPositiveButton(R.string.chat_action_delete_for_me, MessageDialogClickListener(this, data, 0))
            }
            builder.setNegativeButton(R.string.dialog_cancel, EmptyDialogClickListener())
            if (data.enableDeleteForEverybody) {
                builder.setNeutralButton(
                    R.string.chat_action_delete_for_everyone,
                    MessageDialogClickListener(this, data, 1)
                )
            }
            builder.show()
        })

        messageActionViewModel.shareEvent.observe(viewLifecycleOwner, EventObserver { messageData ->
            ShareUtil.shareFile(
                requireActivity(),
                File(messageData.path),
                messageData.textToShare
            )
        })

        // This event opens a date picker that starts on today. minDate is set to now, so earlier
        // days cannot be picked.
        messageActionViewModel.reactionPopup.observe(viewLifecycleOwner, EventObserver { message ->
            val myCalendar = Calendar.getInstance()
            DatePickerDialog(
                requireContext(),
                MessageDateSetListener(this, message, myCalendar),
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).apply { datePicker.minDate = myCalendar.timeInMillis }
                .show()
        })

        messageActionViewModel.addReminderDialog.observe(viewLifecycleOwner, EventObserver { data ->
            val optionsLabel = data.options.map {
                it.getLabel(requireContext())
            }.toTypedArray()

            val builder = AlertDialog.Builder(requireContext())
            builder.setItems(optionsLabel, MessageDialogClickListener(this, data, 2))
            builder.show()
        })

        messageActionViewModel.errorMessages.observe(viewLifecycleOwner, EventObserver { errorMessage ->
            context?.let {
                it.showToast(errorMessage)
            }
        })

        messageActionViewModel.deleteForMeError.observe(viewLifecycleOwner, EventObserver {
            (activity as AppCompatActivity).showAlertDialog(it)
        })

        // The cast gives observe the concrete Event<List<Message>> type, which the compiler cannot
        // check.
        @Suppress("UNCHECKED_CAST")
        (messageActionViewModel.forwardMessagesEvent as LiveData<Event<List<Message>>>).observe(viewLifecycleOwner, EventObserver {
            // The list is copied into an ArrayList before it is passed to ForwardActivity.start.
            // The back press then leaves the viewer.
            ForwardActivity.start(requireActivity(), ArrayList(it))
            activity?.onBackPressed()
        })

        messageActionViewModel.openDoodle.observe(viewLifecycleOwner, EventObserver {
            val destination = File(it.destination)
            val intent = Intent(context, DoodleActivity::class.java).apply {
                // The format value is the companion's PNG constant, 0, and the quality is 99.
                putExtra("format", PNG)
                putExtra("quality", 99)
                // The destination path is sent as a File extra, which is Serializable.
                putExtra("export_dir", destination)
                putExtra("options", it.options)
                // The host finishes right after this call. This flag sends DoodleActivity's result
                // to whatever started the host, instead of to the host.
                addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                // The background extra is added only when the event has an image URI.
                it.imageUri?.let { uri -> putExtra("background", uri) }
            }
            startActivity(intent)
            activity?.finish()
        })
    }

    companion object {
        /**
         * PermissionGroup receives this request code, and results are routed back through
         * onRequestPermissionsResult.
         */
        const val PERMISSION_REQUEST_CODE = 16
        const val PNG = 0
    }
}
