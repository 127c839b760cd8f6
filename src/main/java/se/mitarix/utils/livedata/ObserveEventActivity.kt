/*
 * Activity form of observeEvent: the content of each unhandled Event reaches the handler once
 * while the activity is at least started.
 */
package se.mitarix.utils.livedata

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData

inline fun <reified T> LiveData<Event<T>>.observeEventActivity(
    activity: AppCompatActivity,
    crossinline handler: (T) -> Unit
) {
    this.observe(
        activity,
        EventObserver<T> {
            handler(it)
        }
    )
}
