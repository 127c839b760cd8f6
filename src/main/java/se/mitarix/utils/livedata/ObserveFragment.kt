/*
 * Observes on the fragment's view lifecycle, skipping nulls and casting each value to O before
 * calling the handler.
 */
package se.mitarix.utils.livedata

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData

inline fun <reified T, reified O : Any?> LiveData<T>.observeFragment(fragment: Fragment, crossinline handler: (it: O) -> Unit) {
    this.observe(
        fragment.viewLifecycleOwner,
        NotNullObserver<T> {
            // O is reified, so the cast is checked and a value of another type throws
            // ClassCastException.
            handler(it as O)
        }
    )
}
