/*
 * A bottom sheet dialog that hosts four input panels for a chat screen: a grid of attachment
 * buttons, voice recording controls, a tabbed sticker pack pager and a Morse text display. The
 * showStickers, showAttachments and showVoiceRecording methods each hide the other panels, reveal
 * their own and show the dialog if needed, while hideOverlay hides all of them and dismisses it.
 * Hiding the Morse panel through setMorseVisible also clears the shared morseMessage. User actions
 * are passed on to actionsListener, and recording state is kept in recordingStatus, which the
 * reset methods return to None. The dialog is its own CoroutineScope, so its coroutines run on the
 * main thread.
 */
package se.elvivel.android.ui.chatview

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.DialogAddAttachmentBinding
import se.elvivel.android.domain.Sticker
import se.elvivel.android.domain.StickerPack
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.ui.chatview.composemessage.StickerPackViewPagerAdapter
import se.elvivel.android.ui.misc.debug.MorseMessageModule

/**
 * Both constructor parameters take a ChatViewActivity: the first supplies the context, inflater,
 * fragment manager and lifecycle, and the second is stored as the actions listener.
 */
class AddAttachmentOverlayDialog(
    activity: ChatViewActivity,
    actionsListener: ChatViewActivity
) : BottomSheetDialog(activity, android.R.style.Theme_NoTitleBar), CoroutineScope {

    /**
     * Callback interface for parent activity to respond to user
     * actions in this dialog.
     */
    interface InputAttachmentActionsListener {
        fun openGallery()
        fun openContactPicker()
        fun openLocationPicker()
        fun openCamera()
        fun onRecordingStarted()

        fun openStickers()

        fun openStickerStore()
        fun onRecordingCancelled()
        fun onRecordingSent()

        fun openMorseInput()
        fun sendMorseMessage(morseMessage: MorseMessageModule.MorseMessage)

        fun onRecordingLocked()
        fun onStickerSelected(sticker: Sticker)

        fun openDocumentPicker()

        fun openPollCreation()

        fun openDoodle()

        fun sendYoPing()
    }

    /**
     * Assigning a ChatViewActivity to this interface type compiles only because that activity
     * implements InputAttachmentActionsListener.
     */
    val actionsListener: InputAttachmentActionsListener = actionsListener

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
    /**
     * Resolved lazily through Koin, but it is first read while stickerPagerAdapter is built, so
     * resolution happens during construction.
     */
    private val stickerRepository: StickerRepository by KoinJavaComponent.inject<StickerRepository>(StickerRepository::class.java)
    /**
     * Inflated without a parent, then set as the dialog content in init.
     */
    val viewBinding: DialogAddAttachmentBinding = DialogAddAttachmentBinding.inflate(LayoutInflater.from(activity))
    var recordingStatus = AudioRecordInteractionStatus.None
    var selectedStickerPack: StickerPack? = null
    var backNavigationEnabled = false
    val attachmentsAdapter = AttachmentsButtonsAdapter(activity)
    val attachments = ArrayList<StickerPack>()
    val morseMessage: MorseMessageModule.MorseMessage = MorseMessageModule.MorseMessage()
    /**
     * Lazy because the sheet container exists only after setContentView has wrapped root; read
     * before that, parent would be null and the cast would throw.
     */
    val bottomSheetBehavior by lazy {
        val layout = viewBinding.root.parent as View
        BottomSheetBehavior.from(layout)
    }
    val stickerPagerAdapter =
        StickerPackViewPagerAdapter(
            stickerRepository,
            activity.supportFragmentManager,
            activity.lifecycle,
            ChatViewCallbacks(this)
        )

    /**
     * When a sticker page is selected, the pack is marked as recently used in the repository
     * unless its id is -100, and the recently downloaded mark on its tab is hidden. The tab at the
     * same position must exist, or the !! throws.
     */
    val pageChangeCallback = object: ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            val sticker = stickerPagerAdapter.packs[position]
            // The pack with id -100 is not updated in the repository
            if (sticker.id != -100L) {
                stickerRepository.updateRecentStickerPack(sticker.id, false)
            }

            val tab = viewBinding.inputStickerLayout.stickerPackTabs.getTabAt(position)!!
            val tabView = tab.customView
            if (tabView != null) {
                tabView.findViewById<View>(R.id.recently_downloaded_mark).visibility = View.INVISIBLE
            }
        }
    }

    init {
        setContentView(viewBinding.root)

        // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it, and
        // WATCH_OUTSIDE_TOUCH still reports them to this dialog as ACTION_OUTSIDE.
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window!!.statusBarColor = activity.resources.getColor(R.color.white)
        // A black background at alpha 40 out of 255, so the chat behind stays visible through a
        // light dim.
        window!!.setBackgroundDrawable(ColorDrawable(Color.argb(40, 0, 0, 0)))
        window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        dismissWithAnimation = true
        setOnShowListener(AddAttachmentOverlayShowListener(this))
        setOnCancelListener(AddAttachmentOverlayCancelListener(this))

        val recordingButton = viewBinding.inputRecordAudioLayout.voiceRecordingView
        recordingButton.isEnabled = false
        // The record button gets both a touch listener and a click listener; the lock button
        // shares the click listener class, and the two instances differ by their second argument.
        viewBinding.inputRecordAudioLayout.voiceRecordButton.setOnTouchListener(RecordAudioTouchListener(this))

        viewBinding.inputRecordAudioLayout.voiceRecordButton.setOnClickListener(AddAttachmentActionClickListener(this, 0))
        viewBinding.inputRecordAudioLayout.voiceLockRecordingButton.setOnClickListener(AddAttachmentActionClickListener(this, 1))

        viewBinding.inputStickerLayout.stickerPackTabs.tabMode = TabLayout.MODE_SCROLLABLE
        viewBinding.inputStickerLayout.stickerPackTabs.tabGravity = TabLayout.GRAVITY_FILL

        viewBinding.attachmentsSelector.adapter = attachmentsAdapter
    }

    /**
     * A non-negative keyValue appends a signal; any negative value deletes the last one. On
     * deletion the display is refreshed only if the text read before the change was non-blank.
     * Send is enabled only while the signals contain a 0 or a 1: for signals [1], pressing -1
     * empties the list, the text becomes null and send turns grey3 and disabled.
     */
    fun onMorseKeyPressed(keyValue: Int) {
        val text = viewBinding.inputMorseLayout.morseText.text.toString()
        var shouldEnableSend = true
        val message = morseMessage
        if (keyValue >= 0) {
            message.signals.add(keyValue)
            updateMorseText(message)
        } else {
            // Remove last key
            // Make sure that there are signals to remove
            if (message.signals.isNotEmpty()) {
                message.signals.removeAt(message.signals.size - 1)
                if (text.isNotBlank()) {
                    updateMorseText(message)
                }
            }
        }

        // Only enable the "send" button when a signal has been entered
        val signals = message.signals
        if (!signals.contains(0) && !signals.contains(1)) {
            shouldEnableSend = false
        }

        val colorRes =
            if (shouldEnableSend) {
                R.color.colorPrimary
            } else {
                R.color.grey3
            }
        viewBinding.inputMorseLayout.morseSendButton.isEnabled = shouldEnableSend
        ImageViewCompat.setImageTintList(
            viewBinding.inputMorseLayout.morseSendButton,
            ColorStateList.valueOf(context.resources.getColor(colorRes))
        )
    }

    /**
     * Update the TextView that displays the currently entered Morse code.
     */
    fun updateMorseText(message: MorseMessageModule.MorseMessage) {
        // An empty message sets null, which clears the view instead of showing the string of an
        // empty message.
        viewBinding.inputMorseLayout.morseText.text = if (message.signals.isEmpty()) null else message.getString()
        // Scroll to the end of the text
        viewBinding.inputMorseLayout.morseScrollView.post {
            viewBinding.inputMorseLayout.morseScrollView.fullScroll(ScrollView.FOCUS_RIGHT)
        }
    }

    /**
     * Set whether or not the morse view should be visible.
     *
     * If the current visibility does not match the new visibility desired, this method
     * also takes care of resetting the morse message if we make it invisible.
     */
    fun setMorseVisible(shouldBeVisible: Boolean) {
        // Acts only when the visibility really changes, so hiding an already hidden panel leaves
        // the message untouched.
        if ((viewBinding.inputMorseLayout.morseContainer.visibility == View.VISIBLE) != shouldBeVisible) {
            viewBinding.inputMorseLayout.morseContainer.setVisibleOrGone(shouldBeVisible)
            if (!shouldBeVisible) {
                val message = morseMessage
                message.signals.clear()
                updateMorseText(message)
            }
        }
    }

    /**
     * Back returns to the attachment grid from another panel only while backNavigationEnabled is
     * set; otherwise the default handling cancels the dialog.
     */
    override fun onBackPressed() {
        // Go back to the attachment selector from another input view
        if (isShowing && backNavigationEnabled &&
            viewBinding.attachmentsSelector.visibility != View.VISIBLE
        ) {
            showAttachments()
            return
        }
        super.onBackPressed()
    }

    /**
     * Restores the idle recording UI and makes the sheet dismissible again without telling the
     * listener, unlike resetRecordingAndNotify.
     */
    fun resetRecording() {
        recordingStatus = AudioRecordInteractionStatus.None
        applyRecordingColors()
        viewBinding.inputRecordAudioLayout.voiceLockRecordingButton.visibility = View.GONE
        viewBinding.inputRecordAudioLayout.voiceRecordingHint.text = context.getString(R.string.slide_for_voice_recording)
        viewBinding.inputRecordAudioLayout.voiceRecordingTime.text = null
        viewBinding.inputRecordAudioLayout.voiceRecordButton.setImageResource(R.drawable.mic_private_blue)

        viewBinding.inputRecordAudioLayout.voiceRecordingView.stopAnimation()

        setSheetDismissible(true)
    }

    /**
     * With false the sheet can't be dragged or hidden, and back or outside touches no longer
     * cancel it; the reset methods switch all of this back on.
     */
    fun setSheetDismissible(dismissible: Boolean) {
        with(bottomSheetBehavior) {
            isDraggable = dismissible
            setHideable(dismissible)
        }
        setCancelable(dismissible)
        setCanceledOnTouchOutside(dismissible)
    }

    /**
     * Always applies the same grey and white colours, whatever recordingStatus holds.
     */
    fun applyRecordingColors() {
        viewBinding.inputRecordAudioLayout.voiceRecordingHint.setTextColor(ContextCompat.getColor(context, R.color.greyOverlay))
        viewBinding.inputRecordAudioLayout.voiceRecordingTime.setTextColor(ContextCompat.getColor(context, R.color.greyOverlay))
        viewBinding.inputRecordAudioLayout.voiceRecordingView.setBackgroundColor(ContextCompat.getColor(context, R.color.greyOverlay2))
        viewBinding.inputRecordAudioLayout.voiceLockRecordingButton.setColorFilter(
            ContextCompat.getColor(
                context,
                R.color.white
            )
        )
    }

    fun showVoiceRecording() {
        setMorseVisible(false)
        viewBinding.attachmentsSelector.setVisibleOrGone(false)
        viewBinding.inputStickerLayout.stickerPagerContainer.setVisibleOrGone(false)
        viewBinding.inputRecordAudioLayout.voiceRecordingView.setVisibleOrGone(true)
        if (!isShowing) show()
    }

    /**
     * Performs the same reset as resetRecording, then reports onRecordingCancelled to the
     * listener.
     */
    fun resetRecordingAndNotify() {
        recordingStatus = AudioRecordInteractionStatus.None
        applyRecordingColors()
        viewBinding.inputRecordAudioLayout.voiceLockRecordingButton.visibility = View.GONE
        viewBinding.inputRecordAudioLayout.voiceRecordingHint.text = context.getString(R.string.slide_for_voice_recording)
        viewBinding.inputRecordAudioLayout.voiceRecordingTime.text = null
        viewBinding.inputRecordAudioLayout.voiceRecordButton.setImageResource(R.drawable.mic_private_blue)
        viewBinding.inputRecordAudioLayout.voiceRecordingView.stopAnimation()
        setSheetDismissible(true)
        actionsListener.onRecordingCancelled()
    }

    fun showAttachments() {
        viewBinding.inputRecordAudioLayout.voiceRecordingView.setVisibleOrGone(false)
        viewBinding.inputStickerLayout.stickerPagerContainer.setVisibleOrGone(false)
        setMorseVisible(false)
        viewBinding.attachmentsSelector.setVisibleOrGone(true)
        if (!isShowing) show()
    }

    // A new preview (something picked or sent) closes the overlay.
    fun onSend() {
        hideOverlay()
    }

    /**
     * This click only opens the store and leaves the overlay open.
     */
    fun enableStickerStoreVisibility() {
        viewBinding.inputStickerLayout.stickerStoreButton.setVisibleOrGone(true)
        viewBinding.inputStickerLayout.stickerStoreButton.setOnClickListener { actionsListener.openStickerStore() }
    }

    /**
     * All panels are hidden before dismissing, so the next show starts with none visible until a
     * show method picks one.
     */
    fun hideOverlay() {
        viewBinding.inputRecordAudioLayout.voiceRecordingView.setVisibleOrGone(false)
        viewBinding.attachmentsSelector.setVisibleOrGone(false)
        viewBinding.inputStickerLayout.stickerPagerContainer.setVisibleOrGone(false)
        setMorseVisible(false)
        if (isShowing()) {
            dismiss()
        }
    }

    fun showStickers() {
        viewBinding.inputRecordAudioLayout.voiceRecordingView.setVisibleOrGone(false)
        viewBinding.attachmentsSelector.setVisibleOrGone(false)
        setMorseVisible(false)
        viewBinding.inputStickerLayout.stickerPagerContainer.setVisibleOrGone(true)
        if (!isShowing) show()
    }

    /**
     * Switches the sticker tabs to the sticker pack with the provided id.
     */
    fun openStickerPackId(packId: Long) {
        // Runs on the main dispatcher, so it may touch the tab views directly.
        launch {
            // Wait a little bit before searching the tabs
            delay(100)
            for (i in 0 until viewBinding.inputStickerLayout.stickerPackTabs.tabCount) {
                val packTab = viewBinding.inputStickerLayout.stickerPackTabs.getTabAt(i)!!
                // Every tab's tag must hold a StickerPack; a null tag throws here.
                val stickerPack = (packTab.tag as StickerPack?)!!
                if (stickerPack.id == packId) {
                    val newPackTab = viewBinding.inputStickerLayout.stickerPackTabs.getTabAt(i)!!

                    // Switch to sticker pack if it is not selected
                    if (!newPackTab.isSelected) {
                        newPackTab.select()
                        break
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Treats the view as a circle of radius half its measured width, centred r right and r
         * below its top-left screen corner, so px and py must be screen coordinates. For a view at
         * (100, 200) with width 80, r is 40 and the centre is (140, 240); a touch at (170, 240)
         * gives 900 < 1600 and counts as inside, (181, 240) gives 1681 and does not. Points
         * exactly on the edge count as outside.
         */
        fun isTouchInsideView(view: ImageView, px: Float, py: Float) : Boolean {
            val r = view.measuredWidth / 2f

            val coords = intArrayOf(0, 0)
            view.getLocationOnScreen(coords)

            val centerX = coords[0] + r
            val centerY = coords[1] + r

            return (px - centerX)*(px - centerX) + (py - centerY)*(py - centerY) < r*r
        }
    }
}
