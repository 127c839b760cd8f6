package se.elvivel.android.app

import android.app.Application
import android.content.Context
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat

class EmojiManager(application: Application) {
    /**
     * The Application context outlives any Activity, so holding it keeps no screen alive.
     */
    private val context: Context = application

    /**
     * Sets up EmojiCompat with the device's downloadable emoji font; where no font provider is
     * installed there is no config and EmojiCompat stays unset (isEmojiOnly then reads false).
     */
    fun init() {
        DefaultEmojiCompatConfig.create(context)?.let { EmojiCompat.init(it) }
    }
}
