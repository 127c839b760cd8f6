/*
 * Holds the camera screen's UI state as LiveData and runs the record timer. Pressing the record
 * button starts a long-press delay. When the delay ends, recording starts and a one-second ticker
 * counts down to captureOptions.videoMaxLengthSeconds, publishing the time left. The countdown
 * ends when the limit is reached or a cancel calls stopTimer, which restores capture. onCleared
 * cancels the ticker together with the ViewModel.
 */
package se.elvivel.android.ui.camera

import android.util.Rational
import android.view.ViewConfiguration
import androidx.camera.core.CameraSelector
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import se.mitarix.utils.TimerProvider
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.repository.ConfigProvider

class CameraXViewModel(
    private val timerProvider: TimerProvider,
    private val configProvider: ConfigProvider
) : ViewModel() {

    companion object {
        val RATIO_16_9 = Rational(16, 9)
        val RATIO_9_16 = Rational(9, 16)
    }

    /**
     * Values wrapped in Event are one-shot signals to the view; the others are plain state it
     * observes.
     */
    val recordingEvent = MutableLiveData<Event<Boolean>>()
    val captureEvent = MutableLiveData<Event<Unit>>()
    val cancelEvent = MutableLiveData<Event<Unit>>()
    val captureResultEvent = MutableLiveData<Event<SupertextCamera.CameraCaptureResult>>()
    val openVideoPreviewEvent = MutableLiveData<Event<SupertextCamera.CameraCaptureResult>>()
    val countDownText = MutableLiveData<CountDownData>()
    val isRecording = MutableLiveData<Boolean>()
    val canCapture = MutableLiveData<Boolean>()
    val captureHintRes = MutableLiveData<Int?>()
    val facingIconRes = MutableLiveData<Int>()
    val focusState = MutableLiveData<Boolean>()
    val switchCameraEvent = MutableLiveData<Event<CameraSelector>>()
    val torchIconRes = MutableLiveData<Int>()
    val recordingProgress = MutableLiveData<Boolean>()
    val torchEnabledState = MutableLiveData<Boolean>()

    /**
     * Must be set before recording starts; videoMaxLengthSeconds is read on every tick.
     */
    lateinit var captureOptions: SupertextCamera.CameraOptions
    /**
     * Set by onRecordButtonActionDown; cancelling it while it is awaited makes await throw, so
     * that press never starts recording.
     */
    var longPressDeferred: Deferred<Unit>? = null

    var recordingCancelled = false

    /**
     * Non-null only while a countdown runs; cancelRecording uses this to tell whether recording is
     * active.
     */
    var timerChannel: ReceiveChannel<Unit>? = null
    var cameraSelector: CameraSelector? = null
    var torchEnabled = false

    // Starts recording once the button has been held for the long-press timeout.
    fun onRecordButtonActionDown() {
        viewModelScope.launch {
            longPressDeferred = async {
                delay(ViewConfiguration.getLongPressTimeout().toLong())
            }
            longPressDeferred?.await()
            recordingEvent.value = Event(true)
            isRecording.value = true
            canCapture.value = false
            // startTimer suspends until the ticker is cancelled, so it runs in its own coroutine.
            viewModelScope.launch {
                startTimer()
            }
        }
    }

    private suspend fun startTimer() {
        var elapsed = 0
        // Ticks every 1000 ms with no initial delay, so the first tick counts as one second at
        // once. With videoMaxLengthSeconds 60 the first text is "- 00:59" and the timeout fires on the 60th
        // tick.
        timerChannel = ticker(1000, 0)
        timerChannel?.let {
            for (event in it) {
                elapsed++
                if (elapsed == captureOptions.videoMaxLengthSeconds) {
                    stopTimer()
                    recordingEvent.value = Event(false)
                } else {
                    val remaining = captureOptions.videoMaxLengthSeconds - elapsed
                    // Hours are dropped: 75 seconds left gives 1 minute 15 seconds, shown as "-
                    // 01:15".
                    val remainingMinutes = remaining % 3600 / 60
                    val remainingSeconds = remaining % 60
                    // nearLimit turns true once fewer than 10 seconds are left.
                    countDownText.value = CountDownData(
                        true,
                        remaining < 10,
                        String.format("- %02d:%02d", remainingMinutes, remainingSeconds)
                    )
                }
            }
        }
    }

    /**
     * Shared by the time limit and cancelRecording; hides the countdown and lets the user capture
     * again.
     */
    fun stopTimer() {
        timerChannel?.cancel()
        timerChannel = null
        countDownText.value = CountDownData(false, false, "")
        isRecording.value = false
        canCapture.value = true
    }

    fun cancelRecording() {
        // Does nothing unless the countdown is running.
        timerChannel?.let {
            stopTimer()
            recordingCancelled = true
            longPressDeferred?.cancel()
            cancelEvent.value = Event(Unit)
        }
    }

    /**
     * Shows the off icon when torchEnabled is true and the on icon otherwise. It only publishes
     * torchEnabled, so the caller must change that value itself.
     */
    fun toggleTorch() {
        if (torchEnabled) {
            torchIconRes.value = R.drawable.baseline_flash_off_24
        } else {
            torchIconRes.value = R.drawable.baseline_flash_on_24
        }
        torchEnabledState.value = torchEnabled
    }

    /**
     * Stops the ticker so no tick reaches LiveData after the ViewModel is cleared.
     */
    override fun onCleared() {
        timerChannel?.cancel()
        timerChannel = null
        super.onCleared()
    }

    data class CountDownData(val visible: Boolean, val nearLimit: Boolean, val timeLeft: String)
}
