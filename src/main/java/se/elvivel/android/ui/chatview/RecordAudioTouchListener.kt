/*
 * Touch handler for the hold-to-record button, run as a state machine over dialog.recordingStatus.
 * Down starts recording in OnRecordArea. Move sorts the finger into record, lock or cancel area,
 * vibrating briefly on each change of area. Up ends the gesture: lock area locks, cancel area
 * discards, anything else sends. Once Locked, down, move and up return false here, and the
 * recording is finished through AddAttachmentActionClickListener indices 0 and 1. Cancel resets in
 * every state.
 */
package se.elvivel.android.ui.chatview

import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import se.mitarix.utils.vibrate
import se.elvivel.android.R
import se.elvivel.android.util.extensions.animateImageScale

class RecordAudioTouchListener(private val dialog: AddAttachmentOverlayDialog) :
    View.OnTouchListener {

    override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
        with(dialog) {
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Runs on every down, locked or not, so dragging cannot close the sheet while
                    // the button is held.
                    setSheetDismissible(dismissible = false) // disallow drag to dismiss
                    // A down while Locked does not restart recording; it falls through to return
                    // false.
                    if (recordingStatus != AudioRecordInteractionStatus.Locked) {
                        viewBinding.inputRecordAudioLayout.voiceLockRecordingButton.visibility = View.VISIBLE
                        context.vibrate(milli = 70L)

                        // Every gesture starts in OnRecordArea; ACTION_MOVE may change it before
                        // release.
                        recordingStatus = AudioRecordInteractionStatus.OnRecordArea
                        viewBinding.inputRecordAudioLayout.voiceRecordingHint.text =
                            context.getString(R.string.input_recording_slide_up_to_lock)
                        viewBinding.inputRecordAudioLayout.voiceLockRecordingButton.setImageResource(R.drawable.ic_lock_open_grey)
                        viewBinding.inputRecordAudioLayout.voiceRecordButton.setImageResource(R.drawable.ic_stax_mic_on)
                        viewBinding.inputRecordAudioLayout.voiceLockRecordingButton.setColorFilter(
                            ContextCompat.getColor(context, R.color.stax_grey_200)
                        )

                        // Visual start happens before onRecordingStarted notifies the listener.
                        viewBinding.inputRecordAudioLayout.voiceRecordingView.startAnimation()

                        // Start audio messages listener
                        actionsListener.onRecordingStarted()
                        // Returning true on down makes Android deliver the move and up events of
                        // this gesture to this listener.
                        return true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // An up while Locked is ignored, so lifting the finger after locking keeps
                    // recording.
                    if (recordingStatus != AudioRecordInteractionStatus.Locked) {
                        when (recordingStatus) {
                            // Release over the lock button: recording goes on, the lock button
                            // becomes a red forward arrow and the mic shows the record icon.
                            AudioRecordInteractionStatus.OnLockArea -> {
                                applyRecordingColors()
                                recordingStatus = AudioRecordInteractionStatus.Locked

                                with(viewBinding.inputRecordAudioLayout) {
                                    voiceRecordingHint.text = null // remove text
                                    // Undoes the 1.2 scale set on entering the lock area.
                                    voiceLockRecordingButton.animateImageScale(scale = 1.0f)
                                    voiceLockRecordingButton.setImageResource(R.drawable.ic_arrow_forward_circle)
                                    voiceLockRecordingButton.setColorFilter(
                                        ContextCompat.getColor(context, R.color.stax_red_500)
                                    )
                                    voiceRecordButton.setImageResource(R.drawable.ic_stax_mic_record)
                                }
                                context.vibrate(milli = 10L)
                                return true
                            }

                            // Release in the cancel area discards through resetRecordingAndNotify,
                            // with a short 5 ms vibration.
                            AudioRecordInteractionStatus.OnCancelArea -> {
                                resetRecordingAndNotify()
                                context.vibrate(milli = 5L)
                                return true
                            }

                            else -> {
                                resetRecording()
                                context.vibrate(milli = 70L)
                                actionsListener.onRecordingSent()
                                return true
                            }
                        }
                    }
                }
                // Handled even when Locked, so an interrupted gesture always resets and notifies.
                MotionEvent.ACTION_CANCEL -> {
                    resetRecordingAndNotify()
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Moves while Locked are ignored, so sliding after locking changes nothing.
                    if (recordingStatus != AudioRecordInteractionStatus.Locked) {
                        with(viewBinding.inputRecordAudioLayout) {
                            voiceLockRecordingButton.visibility = View.VISIBLE
                            // Areas are tested in order: record button first, then lock button,
                            // and anything outside both is the cancel area. Raw screen coordinates
                            // are used because the finger is compared with views other than the
                            // touched one. E.g. sliding from the mic onto the lock moves
                            // OnRecordArea to OnLockArea, vibrates 5 ms and scales the lock to
                            // 1.2.
                            if (AddAttachmentOverlayDialog.isTouchInsideView(
                                    view = voiceRecordButton,
                                    px = motionEvent.rawX,
                                    py = motionEvent.rawY
                                )
                            ) {
                                // Vibrates only on entering the area, not on every move event
                                // inside it.
                                if (recordingStatus != AudioRecordInteractionStatus.OnRecordArea) context.vibrate(
                                    milli = 5L
                                )
                                // Returning from the lock area shrinks the lock button back to
                                // normal size.
                                if (recordingStatus == AudioRecordInteractionStatus.OnLockArea) {
                                    voiceLockRecordingButton.animateImageScale(scale = 1f)
                                }
                                recordingStatus = AudioRecordInteractionStatus.OnRecordArea
                                // Restores the colours that the cancel branch below greys out.
                                applyRecordingColors()
                                voiceRecordingHint.text =
                                    context.getString(R.string.input_recording_slide_up_to_lock)
                                voiceRecordButton.setImageResource(R.drawable.ic_stax_mic_on)
                                voiceLockRecordingButton.setImageResource(R.drawable.ic_lock_open_grey)
                                return true
                            }
                            if (AddAttachmentOverlayDialog.isTouchInsideView(
                                    view = voiceLockRecordingButton,
                                    px = motionEvent.rawX,
                                    py = motionEvent.rawY
                                )
                            ) {
                                // Vibrates only when entering the lock area from another one.
                                if (recordingStatus != AudioRecordInteractionStatus.OnLockArea) context.vibrate(
                                    milli = 5L
                                )
                                recordingStatus = AudioRecordInteractionStatus.OnLockArea
                                voiceRecordingHint.text =
                                    context.getString(R.string.input_recording_slide_release_to_send)
                                // The larger lock icon marks that a release now locks; both the up
                                // branch and later moves reset it to 1.
                                voiceLockRecordingButton.animateImageScale(scale = 1.2f)
                                voiceLockRecordingButton.setImageResource(R.drawable.ic_lock_closed)
                                return true
                            }
                            // Reached only when the finger is over neither button, which counts as
                            // the cancel area.
                            if (recordingStatus != AudioRecordInteractionStatus.OnCancelArea) context.vibrate(
                                milli = 5L
                            )
                            // Leaving the lock area straight into cancel also undoes the 1.2
                            // scale.
                            if (recordingStatus == AudioRecordInteractionStatus.OnLockArea) {
                                voiceLockRecordingButton.animateImageScale(scale = 1f)
                            }

                            recordingStatus = AudioRecordInteractionStatus.OnCancelArea
                            voiceRecordingHint.text =
                                context.getString(R.string.input_recording_slide_to_cancel)
                            voiceRecordButton.setImageResource(R.drawable.ic_stax_mic_off)
                            voiceLockRecordingButton.setImageResource(R.drawable.ic_lock_open_grey)

                            // Text labels
                            voiceRecordingHint.setTextColor(
                                ContextCompat.getColor(context, R.color.stax_grey_100)
                            )
                            voiceRecordingTime.setTextColor(
                                ContextCompat.getColor(context, R.color.stax_grey_100)
                            )
                            // View background
                            voiceRecordingView.setBackgroundColor(
                                ContextCompat.getColor(context, R.color.stax_grey_200)
                            )
                            // View icon label
                            voiceLockRecordingButton.setColorFilter(
                                ContextCompat.getColor(context, R.color.stax_grey_500)
                            )
                            return true
                        }
                    }
                }
            }
            // Actions not handled above, and down, move or up while Locked, return false.
            return false
        }
    }
}
