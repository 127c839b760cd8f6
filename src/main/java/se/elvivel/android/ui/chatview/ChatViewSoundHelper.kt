/*
 * Builds one SoundPool on demand and plays samples from it, and the inner listener plays each
 * sample as soon as it loads successfully. playSound works only after initSoundPool has set
 * soundPool, and it updates lastPlayTime on every attempt.
 */
package se.elvivel.android.ui.chatview

import android.app.Application
import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

import se.elvivel.android.report.ExceptionReporter

class ChatViewSoundHelper(application: Application) {
    val context: Context = application
    var soundPool: SoundPool? = null
    var soundLoaded = false
    var soundId = 0
    var soundPlaying = false
    var streamId = 0
    var messageSoundId = 0
    var isMessageSoundLoad = false
    var lastPlayTime = 0L
    var enabled = false
    var volume = 0

    fun initSoundPool(){
        // The null check stops repeated calls from replacing the pool, which would lose the
        // samples already loaded into it.
        if (soundPool == null) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            soundPool = SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(3)
                .build()
            soundPool?.setOnLoadCompleteListener(SoundLoadCompleteListener())
        }
    }

    fun playSound(soundId: Int) {
        try {
            lastPlayTime = System.currentTimeMillis()
            // Full volume on both channels, priority 1, no looping and normal rate.
            soundPool?.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f)
        } catch (e: Exception) {
            e.printStackTrace()
            ExceptionReporter.recordException("Unable to reload R.raw.pop_msg_received", e)
        }
    }

    // A sound loads asynchronously, so its first play waits here for the load to finish.
    inner class SoundLoadCompleteListener : SoundPool.OnLoadCompleteListener {
        override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
            // Status 0 is SoundPool's success code, so a sample that fails to load is never
            // played.
            if (status == 0) playSound(sampleId)
        }
    }
}
