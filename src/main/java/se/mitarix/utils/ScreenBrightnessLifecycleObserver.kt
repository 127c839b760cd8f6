/*
 * Raises an activity's window to full brightness while it is resumed, and restores the brightness
 * captured at construction when it pauses. The activity is held weakly, so once it is collected
 * both callbacks do nothing.
 */
package se.mitarix.utils

import android.app.Activity
import android.view.WindowManager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import java.lang.ref.WeakReference

class ScreenBrightnessLifecycleObserver(private val activityRef: WeakReference<Activity?>) : LifecycleObserver {

    private var originalBrightness = 0.5f

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun lightDown() {
        activityRef.get()?.let {
            val layout = it.window.attributes
            layout.screenBrightness = originalBrightness
            it.window.attributes = layout
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun lightUp() {
        activityRef.get()?.let {
            val layout = it.window.attributes
            layout.screenBrightness = 1f
            it.window.attributes = layout
        }
    }

    /**
     * Runs after the 0.5f initializer, so that value survives only when the activity is already
     * gone.
     */
    init {
        activityRef.get()?.let {
            originalBrightness = it.window.attributes.screenBrightness
        }
    }
}
