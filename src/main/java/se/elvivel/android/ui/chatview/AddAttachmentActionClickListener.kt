/*
 * A single click listener whose index decides which overlay action runs, all acting on the shared
 * AddAttachmentOverlayDialog. Indices 0 and 1 only act when a voice recording is Locked, sending
 * it or discarding it. Several indices hide the overlay and then hand off to a method on
 * actionsListener. Others pass a key value to onMorseKeyPressed or send morseMessage. Indices 10,
 * 13 and 15 switch panels inside the overlay and first set backNavigationEnabled. Any index
 * outside 0 to 16 falls to the last branch.
 */
package se.elvivel.android.ui.chatview

import android.view.View
import androidx.core.view.isVisible
import se.mitarix.utils.setVisibleOrGone
import se.mitarix.utils.vibrate

class AddAttachmentActionClickListener(
    private val dialog: AddAttachmentOverlayDialog,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        with(dialog) {
            when (index) {
                // A recording that is not Locked is finished by RecordAudioTouchListener on
                // release, so here the click does nothing unless the status is Locked.
                0 -> if (recordingStatus == AudioRecordInteractionStatus.Locked) {
                    resetRecording()
                    // Same reset, 70 ms vibration and onRecordingSent call as a plain release in
                    // RecordAudioTouchListener, so a locked send feels the same as a held one.
                    context.vibrate(milli = 70L)
                    actionsListener.onRecordingSent()
                }
                1 -> if (recordingStatus == AudioRecordInteractionStatus.Locked) {
                    resetRecordingAndNotify()
                }
                2 -> {
                    hideOverlay()
                    actionsListener.openCamera()
                }
                // Indices 3, 4, 5 and 16, and every unmatched index, only differ in the key value
                // they pass to onMorseKeyPressed.
                3 -> onMorseKeyPressed(keyValue = 2)
                4 -> onMorseKeyPressed(keyValue = 3)
                5 -> onMorseKeyPressed(keyValue = -1)
                // Sends the current morseMessage without hiding the overlay.
                6 -> with(actionsListener) { sendMorseMessage(morseMessage) }
                7 -> {
                    hideOverlay()
                    actionsListener.openLocationPicker()
                }
                8 -> {
                    hideOverlay()
                    actionsListener.openPollCreation()
                }
                9 -> {
                    hideOverlay()
                    actionsListener.openGallery()
                }
                10 -> {
                    // The flag is raised before an inner panel is shown;
                    // AddAttachmentOverlayCancelListener sets it back to false when the dialog is
                    // cancelled.
                    backNavigationEnabled = true
                    showVoiceRecording()
                }
                11 -> {
                    hideOverlay()
                    actionsListener.openDocumentPicker()
                }
                12 -> {
                    hideOverlay()
                    actionsListener.openDoodle()
                }
                13 -> {
                    backNavigationEnabled = true
                    showStickers()
                }
                14 -> {
                    hideOverlay()
                    actionsListener.sendYoPing()
                }
                15 -> {
                    backNavigationEnabled = true
                    with(viewBinding) {
                        // Acts as a toggle: a second press while the morse container is visible
                        // hides it, otherwise the other panels are hidden first so only the morse
                        // layout shows.
                        if (inputMorseLayout.morseContainer.isVisible) {
                            setMorseVisible(shouldBeVisible = false)
                        } else {
                            // Hide other visible views before showing the MORSE layout
                            inputRecordAudioLayout.voiceRecordingView.setVisibleOrGone(visible = false)
                            attachmentsSelector.setVisibleOrGone(visible = false)
                            inputStickerLayout.stickerPagerContainer.setVisibleOrGone(visible = false)
                            setMorseVisible(shouldBeVisible = true)
                        }
                    }
                }
                // The else branch catches every index other than 0 to 16, so an unexpected index
                // still presses key 1.
                16 -> onMorseKeyPressed(keyValue = 0)
                else -> onMorseKeyPressed(keyValue = 1)
            }
        }
    }
}
