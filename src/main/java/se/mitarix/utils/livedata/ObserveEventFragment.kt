/*
 * Fragment form bound to viewLifecycleOwner, so observation ends with the view and must start
 * after the view is created.
 */
package se.mitarix.utils.livedata

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData

inline fun <reified T> LiveData<Event<T>>.observeEventFragment(
    fragment: Fragment,
    crossinline handler: (T) -> Unit
) {
    this.observe(
        fragment.viewLifecycleOwner,
        EventObserver<T> {
            handler(it)
        }
    )
}
