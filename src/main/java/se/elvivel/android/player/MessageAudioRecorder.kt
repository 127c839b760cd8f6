/*
 * Records voice messages with MediaRecorder into a temporary attachments file and publishes one
 * shared AudioRecordStatus through LiveData. toggleRecording drives the recorder: with none
 * running it starts one, and with one running a tap within 1 s of the last start restarts while a
 * later tap stops. Stopping cancels the one-second status timer, stops the recorder and renames
 * the file after a hash of its content, storing the result in status.recordedFile. A failed stop
 * deletes the file instead. The status object is changed in place and posted again, so observers
 * receive the same instance each time.
 */
package se.elvivel.android.player

import android.media.MediaRecorder
import android.util.Log
import androidx.lifecycle.MutableLiveData
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import kotlin.math.abs
import org.koin.java.KoinJavaComponent
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.util.extensions.deleteFile
import se.elvivel.android.util.extensions.isReadableFile

class MessageAudioRecorder {

	private var mediaRecorder: MediaRecorder? = null
	/**
	 * Replaced by each start and cancelled by stopRecording.
	 */
	var timer: Timer? = null
	private val timeFormat = SimpleDateFormat("mm:ss", Locale.getDefault())
	private var outputFile: File? = null
	val statusLiveData = MutableLiveData<AudioRecordStatus>()
	val status = AudioRecordStatus()

	fun startRecording() {
		// After a stop that renamed the file, nothing is left at this path, so the kept recording
		// is not deleted here.
		if (outputFile?.isReadableFile() == true)
			outputFile.deleteFile()
		// The tap time is set again once the new recorder runs: a toggle within 1 s of it
		// restarts, and the sent duration and the shown time count from it.
		status.previousTapMillis = 0L
		status.recording = true
		status.stopped = false
		status.discarded = false
		status.lastChangeMillis = System.currentTimeMillis()
		// Runs after the new flags are set; in the restart case it stops and renames the running
		// take, and it publishes the status either way.
		stopRecording()
		// A recording whose stop keeps no file must not send an earlier one.
		status.recordedFile = null
		// A new file in the attachments folder; stopRecording renames it by its hash.
		outputFile = File(KoinJavaComponent.get<SupertextPath>(SupertextPath::class.java).attachmentsTempDir, "AUDIO_${System.currentTimeMillis()}.mp3")
		val recorder = MediaRecorder()
		try {
			recorder.apply {
				setAudioSource(MediaRecorder.AudioSource.MIC)
				setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
				setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
				// renameWithHash keeps the .mp3 extension given here.
				setOutputFile(outputFile!!.path)
				// Ten minutes at most; RecorderInfoListener stops the recording then.
				setMaxDuration(600_000)
				setOnInfoListener(RecorderInfoListener(this@MessageAudioRecorder))
				prepare()
				start()
			}
		} catch (e: Exception) {
			recorder.release()
			status.recording = false
			statusLiveData.value = status
			throw e
		}
		mediaRecorder = recorder
		status.previousTapMillis = System.currentTimeMillis()
		// The first post comes at once and then one every second on the timer thread.
		timer = Timer().apply { schedule(StartRecordingTask(this@MessageAudioRecorder), 0L, 1_000L) }
	}


	/**
	 * Hashes the finished file with MD5, reading 8192 bytes at a time, and renames it to AUDIO_
	 * plus the first 15 upper-case hex digits and the old extension. BigInteger drops leading
	 * zeros, so "%32s" pads with spaces that become zeros; e.g. a digest starting with byte 0x0f
	 * yields 31 hex digits, and padding restores the leading 0.
	 */
	private fun	renameWithHash() {
		if (outputFile?.isReadableFile() == true) {
			val parent = outputFile!!.parent
			// stays null when the hash cannot be computed
			var md5String: String? = null
			// The md5 label makes a failure to get the digest or open the file return only from
			// this block, so the rename below still runs.
			run md5@{
				val digest: MessageDigest
				try {
					digest = MessageDigest.getInstance("MD5")
				} catch (e: NoSuchAlgorithmException) {
					Log.e("MD5", "Exception while getting digest", e)
					return@md5
				}
				val fis = try {
					FileInputStream(outputFile!!)
				} catch (e: FileNotFoundException) {
					Log.e("MD5", "Exception while getting FileInputStream", e)
					return@md5
				}
				val buffer = ByteArray(8192)
				try {
					do {
						val read = fis.read(buffer)
						// A read of 0 or -1 ends the loop.
						if (read > 0) {
							digest.update(buffer, 0, read)
						} else
							break
						// read to EOF
					} while (true)

					digest.digest().let { md5bytes ->
						md5String =
							String.format("%32s", BigInteger(1, md5bytes).toString(16))
								.replace(' ', '0').substring(0, 15)
							.uppercase(Locale.ROOT)
					}
				} catch (e: IOException) {
					// Wrapped as RuntimeException, so stopRecording's catch handles it like a
					// failed stop and deletes the file.
					throw RuntimeException("Unable to process file for MD5", e)
				} finally {
					try {
						fis.close()
					} catch (e: IOException) {
						Log.e("MD5", "Exception on closing MD5 input stream", e)
					}
				}
			}
			val newFile = File(
				parent,
				"AUDIO_${md5String}.${outputFile!!.name.substringAfterLast('.', "")}"
			)
			outputFile!!.renameTo(newFile)
			status.recordedFile = newFile
		}
	}

	fun stopRecording() {
		timer?.cancel()
		// cancel ends the periodic status posts; purge removes the cancelled task from the timer's
		// queue.
		timer?.purge()
		mediaRecorder?.let { mediaRecorder ->
			try {
				mediaRecorder.run {
					try {
						// MediaRecorder.stop throws RuntimeException when no valid data was
						// recorded, e.g. when it is stopped right after start.
						stop()
						renameWithHash()

					} catch (stopException: RuntimeException) {
						outputFile?.deleteFile()
						outputFile = null
					}
				}
			} finally {
				// Runs even when stop fails, so the next toggle always finds mediaRecorder null.
				this.mediaRecorder?.release()
				this.mediaRecorder = null
			}
		}
		// Published on every call, even with nothing to stop; setValue must run on the main
		// thread.
		statusLiveData.value = status
	}

	fun toggleRecording() {
		if (mediaRecorder == null) {
			startRecording()

		} else {
			// abs keeps a wall clock that moved backwards from counting as a long gap. E.g. a
			// start at 10 000 ms and a tap at 10 600 gives 600, below 1 000, so it restarts; a tap
			// at 11 200 gives 1 200, so it stops.
			if (abs(System.currentTimeMillis() - status.previousTapMillis) < 1_000L) {
				startRecording()
			} else {
				status.recording = false
				status.stopped = true
				status.discarded = false
				status.lastChangeMillis = System.currentTimeMillis()
				stopRecording()
			}
		}
	}

	/**
	 * One mutable instance is shared by reference between the recorder, its LiveData and the timer
	 * task; recording, stopped and discarded are set together at each transition.
	 */
	inner class AudioRecordStatus {
		var discarded: Boolean = false
		var stopped: Boolean = false
		var recording: Boolean = false
		var previousTapMillis: Long = 0L
		var lastChangeMillis: Long = 0L
		var recordedFile: File? = null
		var saveRequested: Boolean = false
	}

	companion object
}
