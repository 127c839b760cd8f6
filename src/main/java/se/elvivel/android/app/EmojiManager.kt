package se.elvivel.android.app

import android.app.Application
import android.content.Context

class EmojiManager(application: Application) {
    /**
     * The Application context outlives any Activity, so holding it keeps no screen alive.
     */
    private val context: Context = application
}
