/*
 * Switches message playback between the media path and the call earpiece according to the
 * proximity sensor. After start registers this listener, each proximity reading taken while the
 * wrapped player is ready is mapped to a stream type. That type is compared with the stream type
 * implied by the player's current audio usage, and only a difference triggers a switch. The switch
 * to the earpiece needs no headphone-type output, active playback and a resumed lifecycle, and it
 * takes a proximity screen-off wake lock. The switch back releases the lock, but only more than
 * 500 ms after the last earpiece switch, and stop unregisters the listener and releases any held
 * lock.
 */
package se.elvivel.android.player

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.PowerManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.util.Util
import java.util.concurrent.TimeUnit

class EarPeaceProximityManager(
    context: Context,
    private val messageAudioPlayer: SoundForwardPlayer,
    private val lifecycleOwner: LifecycleOwner
) : SensorEventListener {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    /**
     * PROXIMITY_SCREEN_OFF_WAKE_LOCK blanks the screen while the sensor reports something near, so
     * the cheek does not touch the display during earpiece playback.
     */
    private val wakeLock: PowerManager.WakeLock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, EarPeaceProximityManager::class.java.name)
    /**
     * Time of the last switch to the earpiece; the switch back to media waits until more than 500
     * ms have passed, so a brief flicker of the sensor does not bounce the output.
     */
    private var lastSwitchTime = 0L

    override fun onSensorChanged(event: SensorEvent) {
        // Readings are ignored unless the player is in STATE_READY, so idle or buffering states
        // never re-route audio.
        if (event.sensor.type == Sensor.TYPE_PROXIMITY && messageAudioPlayer.wrappedPlayer.playbackState == Player.STATE_READY) {
            // stream type to play on: the call earpiece when something is near, music otherwise
            val proximityStatus = if (event.values[0] < 5 && event.values[0] != proximitySensor?.maximumRange) {
                AudioManager.STREAM_VOICE_CALL
            } else {
                AudioManager.STREAM_MUSIC
            }
            val player = messageAudioPlayer.wrappedPlayer
            // Derives the stream type the player uses now from its audio usage, so a repeated
            // reading with the same result changes nothing.
            val oldattr = Util.getStreamTypeForAudioUsage(player.audioAttributes.usage)
            val exoPlayer = messageAudioPlayer.exoPlayer
            if(proximityStatus != oldattr) {
                val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                // Any wired or Bluetooth output counts as headphones; if one is present the
                // earpiece switch is skipped, but the switch back to media can still run.
                val hasHeadphones = devices.any {
                    it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                            || it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                            || it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                            || it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                }
                // The switch needs active playback and an owner that is at least RESUMED, so a
                // paused or backgrounded screen never takes the earpiece.
                if (proximityStatus == AudioManager.STREAM_VOICE_CALL
                    && !hasHeadphones
                    && (player.isPlaying)
                    && lifecycleOwner.lifecycle.currentState >= Lifecycle.State.RESUMED
                ) {
                    // en öron, VÄLDIGT nära ansiktet, tänk andning (och andas ut)
                    if (!wakeLock.isHeld)
                        // The 30-minute timeout bounds how long the lock can stay held if no
                        // release is reached.
                        wakeLock.acquire(TimeUnit.MINUTES.toMillis(30L))
                    messageAudioPlayer.setPlayWhenReady(false)
                    // false turns off ExoPlayer's audio focus handling for the voice-communication
                    // attributes.
                    exoPlayer.setAudioAttributes(
                        AudioAttributes.Builder()
                            .apply {
                                setContentType(1) // content type: speech
                                setUsage(2) // usage: voice communication
                            }
                            .build(),
                        false
                    )
                    messageAudioPlayer.setPlayWhenReady(true)
                    lastSwitchTime = System.currentTimeMillis()
                } else if (proximityStatus == AudioManager.STREAM_MUSIC
                    && System.currentTimeMillis() - lastSwitchTime > 500L) {
                    // ingen nära ansiktet, lyssna med båda öronen
                    if (wakeLock.isHeld)
                        wakeLock.release()
                    // Unlike the earpiece branch, playback is not resumed after this change of
                    // attributes, so moving the phone away leaves it paused.
                    messageAudioPlayer.setPlayWhenReady(false)
                    // true hands audio focus handling back to ExoPlayer for media usage.
                    exoPlayer.setAudioAttributes(
                        AudioAttributes.Builder()
                            .apply {
                                setContentType(2) // content type: music
                                setUsage(1) // usage: media
                            }
                            .build(),
                        true
                    )
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    fun start() {
        // Without a proximity sensor nothing is registered, and the manager never switches.
        proximitySensor?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
    }

    fun stop() {
        sensorManager.unregisterListener(this)
        if (wakeLock.isHeld)
            wakeLock.release()
    }

    companion object

}
