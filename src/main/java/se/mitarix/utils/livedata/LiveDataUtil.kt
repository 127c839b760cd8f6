/*
 * Extension helpers that attach no-op observers and set Event-wrapped values on MutableLiveData.
 * The post functions assign value directly, so they must be called on the main thread. The
 * JvmName'd top-level forms give Java callers a plain static call.
 */
package se.mitarix.utils.livedata

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * A no-op observer keeps the LiveData active while the activity is at least started.
 */
inline fun <reified T> LiveData<T>.emptyObserver(activity: AppCompatActivity) {
    this.observe(
        activity,
        NotNullObserver<T> {}
    )
}

/**
 * Uses viewLifecycleOwner, so call this only after the fragment's view has been created.
 */
inline fun <reified T> LiveData<T>.emptyObserver(fragment: Fragment) {
    this.observe(
        fragment.viewLifecycleOwner,
        NotNullObserver<T> {}
    )
}

fun MutableLiveData<Event<Unit>>.postEmptyEvent() {
    value = Event(Unit)
}

fun MutableEventUnitLiveData.postUnitEvent() {
    value = Event(Unit)
}

fun <T : Any> MutableLiveData<Event<T>>.postEvent(value: T) {
    this.value = Event(value)
}

@JvmName("postEventTo")
fun <T : Any> postEvent(liveData: MutableLiveData<Event<T>>, value: T) = liveData.postEvent(value)

@JvmName("postEmptyEventTo")
fun postEmptyEvent(liveData: MutableLiveData<Event<Unit>>) = liveData.postEmptyEvent()
