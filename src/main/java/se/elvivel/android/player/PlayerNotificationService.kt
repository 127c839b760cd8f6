/*
 * Shows a media-style notification for the audio message that the shared message player is
 * currently playing, and keeps the service in the foreground while that notification is ongoing.
 * Each start command takes the current player. Then, on a main-thread scope, it looks up the
 * message and its sender, loads a cover bitmap off the main thread, and builds a
 * PlayerNotificationManager bound to that player. Its adapter takes the notification's title, text
 * and icon from the message, and its listener moves the service into and out of the foreground.
 * Destroying the service cancels pending lookups and detaches the manager from the player.
 */
package se.elvivel.android.player

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
import android.graphics.Bitmap
import android.os.Build
import android.os.IBinder
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.user.User
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.ui.common.image.createAvatarBitmap
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.util.extensions.isNotNullOrBlank

class PlayerNotificationService : Service() {

    /**
     * Captured at each start command from the message player. It may be null, in which case the
     * lookup below uses id 0 and the manager is given a null player.
     */
    private var player: SoundForwardPlayer? = null
    /**
     * Assigned only inside the coroutine, so it stays null until the message and cover lookups
     * have finished.
     */
    private var notificationManager: PlayerNotificationManager? = null

    private val messageAudioPlayer: Lazy<MessageAudioPlayer> = inject()
    private val repository: Lazy<Repository> = inject()
    private val exceptionReporterLazy: Lazy<ExceptionReporter> = inject()
    private val exceptionReporter get() = exceptionReporterLazy.value
    /**
     * The scope has its own Job, so cancelling it in onDestroy stops any lookup still running. The
     * Main dispatcher keeps the manager and foreground calls on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private val channelId = "playback_channel"
    /**
     * This id is passed to the builder. The listener below receives it back through its own
     * parameter of the same name, which shadows this field.
     */
    private val notificationId = 126435


    override fun onCreate() {
        super.onCreate()
        exceptionReporter.recordMessage("[PLAYER] On create ${DateTime.now().millis} ")
    }

    override fun onDestroy() {
        // Cancelling first means a coroutine suspended in a lookup cannot resume and build a new
        // manager after teardown.
        scope.cancel()
        // Setting the player to null detaches it from the manager, which stops the manager from
        // following player events.
        notificationManager?.setPlayer(null)
        notificationManager = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The service is only started, never bound.
        return null
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {

        // The player is read before launching, so the coroutine and the manager both work with the
        // player that was current when this command arrived.
        player = messageAudioPlayer.value.currentPlayer
        exceptionReporter.recordMessage("[PLAYER] Start adding notif ${DateTime.now().millis} ")
        scope.launch {

            // When there is no player or audio id, the lookup is made with 0L. A null result takes
            // the stop branch below.
            val message: Message? = repository.value.getMessage(player?.currentAudioId ?: 0L)
            val audioName = message?.asAudio()?.getDisplayName(this@PlayerNotificationService)
            val file = message?.asAudio()?.file
            exceptionReporter.recordMessage("[PLAYER] GetMessage $audioName $file time = ${DateTime.now().millis}")
            // With no message, playback and the service are stopped without ever posting a
            // notification.
            if (message == null) {
                exceptionReporter.recordMessage("[PLAYER] Message null")
                player?.stop()
                stopSelf()
            } else {
                // A sender missing from this chat leaves the voice subtitle empty and no avatar cover.
                val user = repository.value.getChatUser(message.userId, message.chatId)
                exceptionReporter.recordMessage("[PLAYER] Get user ${DateTime.now().millis}")

                // Cover loading blocks on its image requests, so it runs on the IO dispatcher
                // while the coroutine waits.
                val image = withContext(Dispatchers.IO) {
                    getCover(message, user)
                }

                exceptionReporter.recordMessage("[PLAYER] Get cover ${DateTime.now().millis}")

                val mediaDescriptionAdapter =
                    object : PlayerNotificationManager.MediaDescriptionAdapter {
                        override fun createCurrentContentIntent(player: Player): PendingIntent? {
                            val intent = Intent(
                                this@PlayerNotificationService,
                                LauncherActivity::class.java
                            )
                            // From Android 12 (S), a PendingIntent must declare its mutability, so
                            // FLAG_IMMUTABLE is added only on those versions.
                            val flags: Int =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                else PendingIntent.FLAG_UPDATE_CURRENT
                            // Because the request code is fixed at 0 and FLAG_UPDATE_CURRENT is
                            // set, repeated calls reuse one PendingIntent that opens the launcher
                            // screen.
                            return PendingIntent.getActivity(
                                this@PlayerNotificationService,
                                0,
                                intent,
                                flags
                            )
                        }

                        override fun getCurrentContentTitle(player: Player): CharSequence {
                            // Titles are chosen in priority order: server title, then the fixed
                            // voice title, then a non-blank attachment file name, then the
                            // message's display text. For example, a voice message with no server
                            // title shows chat_voice_title.
                            return when {
                                message.asAudio().serverData?.title != null -> {
                                    exceptionReporter.recordMessage("[PLAYER] Set audio server data")
                                    message.asAudio().serverData?.title!!
                                }
                                message.asAudio().isVoice -> {
                                    exceptionReporter.recordMessage("[PLAYER] Is voice")
                                    getString(R.string.chat_voice_title)
                                }
                                message.attachment?.requiredFile?.definedFileName.isNotNullOrBlank() -> {
                                    exceptionReporter.recordMessage("[PLAYER] Set attachment file name")
                                    message.attachment?.requiredFile?.definedFileName!!
                                }
                                else -> {
                                    message.buildDisplayText(
                                        this@PlayerNotificationService,
                                        null,
                                        isShownInThreadPreview = false
                                    ).toString()
                                }
                            }
                        }

                        override fun getCurrentContentText(player: Player): CharSequence? {
                            return when {
                                // Text is chosen in priority order: the server artist, then the
                                // sender's chat nickname for voice messages, otherwise an empty
                                // string.
                                message.asAudio().serverData?.artist != null -> {
                                    message.asAudio().serverData?.artist!!
                                }
                                message.asAudio().isVoice -> {
                                    user?.chatNickname.orEmpty()
                                }
                                else -> ""
                            }
                        }

                        override fun getCurrentLargeIcon(
                            player: Player,
                            callback: PlayerNotificationManager.BitmapCallback,
                        ): Bitmap? {
                            // The cover was loaded before the adapter was built, so it is returned
                            // synchronously and the callback is never used.
                            return image
                        }
                    }


                exceptionReporter.recordMessage("[PLAYER] Get media ${DateTime.now().millis}")

                val notificationListener =
                    object : PlayerNotificationManager.NotificationListener {
                        // The service stops on any cancellation, whether the user dismissed the
                        // notification or not.
                        override fun onNotificationCancelled(
                            notificationId: Int,
                            dismissedByUser: Boolean,
                        ) {
                            stopSelf()
                        }

                        override fun onNotificationPosted(
                            notificationId: Int,
                            notification: Notification,
                            ongoing: Boolean,
                        ) {
                            // For a non-ongoing notification, the service leaves the foreground.
                            // Passing false keeps the notification posted.
                            if (!ongoing) {
                                exceptionReporter.recordMessage("[PLAYER] Stop Foreground ${DateTime.now().millis}")
                                stopForeground(false)
                            } else {
                                exceptionReporter.recordMessage("[PLAYER] Start Foreground ${DateTime.now().millis}")
                                // ServiceCompat passes the media-playback service type through to
                                // the platform call on the Android versions that accept it.
                                ServiceCompat.startForeground(
                                    this@PlayerNotificationService,
                                    notificationId,
                                    notification,
                                    FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                                )
                            }
                        }
                    }


                exceptionReporter.recordMessage("[PLAYER] Get Listener ${DateTime.now().millis}")

                // The builder is given the channel id and a channel name resource, and the same
                // notification id used across start commands.
                notificationManager = PlayerNotificationManager.Builder(
                    this@PlayerNotificationService,
                    notificationId,
                    channelId,
                ).setChannelNameResourceId(R.string.playback_channel_name)
                    .setNotificationListener(notificationListener)
                    .setMediaDescriptionAdapter(mediaDescriptionAdapter)
                    .build()

                // All settings are applied before setPlayer, so the first notification the manager
                // posts already uses them.
                notificationManager?.let {
                    it.setColorized(true)
                    it.setColor(ContextCompat.getColor(this@PlayerNotificationService, R.color.accent))
                    it.setUsePlayPauseActions(true)
                    // Only play/pause controls are shown, and the chronometer displays the
                    // playback position.
                    it.setUseFastForwardAction(false)
                    it.setUseRewindAction(false)
                    it.setUseChronometer(true)

                    it.setPlayer(player)
                }
            }
        }
        // The service is not recreated if the system kills it.
        return START_NOT_STICKY
    }

    private fun getCover(message: Message, user: User?): Bitmap? {
        // The cover is chosen in this order: the message thumbnail if one exists, then the
        // sender's avatar for voice messages with a known sender, otherwise no large icon.
        return if (message.asThumbnail().getThumbnail() != null) {
            // The get call blocks until the bitmap has loaded. This is why the caller runs this
            // method on the IO dispatcher.
            SupertextImageRequest.fromContext(
                this@PlayerNotificationService,
                message.asThumbnail().getThumbnail()!!.imageUrl
            )
                .loadBitmap()
                .get()
        } else if (message.asAudio().isVoice && user != null) {
            getAvatar(user.image?.getFullUrl(), user.getDisplayName(), user.userId)
        } else {
            null
        }
    }

    // Loads the user's avatar from its url, falling back to a generated name avatar.
    private fun getAvatar(url: String?, name: String, userId: Long): Bitmap {
        // A null or blank url goes straight to the generated avatar without a network request.
        return if (!url.isNullOrBlank()) {
            try {
                exceptionReporter.recordMessage("[PLAYER] Get user avatar ${DateTime.now().millis}")
                SupertextImageRequest.fromContext(this@PlayerNotificationService, url)
                    .loadBitmap()
                    .get()
            } catch (ex: Exception) {
                exceptionReporter.recordMessage("[PLAYER] Get name avatar ${DateTime.now().millis}")
                val size =
                    resources.getDimension(android.R.dimen.notification_large_icon_height).toInt()
                name.createAvatarBitmap(userId, size, size, true)
            }
        } else {
            exceptionReporter.recordMessage("[PLAYER] Get name avatar ${DateTime.now().millis}")
            // This is the same square size as the fallback above, so both generated-avatar paths
            // produce identical dimensions.
            val size =
                resources.getDimension(android.R.dimen.notification_large_icon_height).toInt()
            name.createAvatarBitmap(userId, size, size, true)
        }
    }
}
