/*
 * Timer task that posts the recorder's status again on each tick, using postValue because it runs
 * off the main thread.
 */
package se.elvivel.android.player

import java.util.TimerTask

internal class StartRecordingTask(private val recorder: MessageAudioRecorder): TimerTask() {
	override fun run() {
		recorder.statusLiveData.postValue(recorder.status)
	}
}
