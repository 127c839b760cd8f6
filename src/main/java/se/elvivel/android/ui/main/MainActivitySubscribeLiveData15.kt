/*
 * Drives the loader progress bar's visibility from each observed Boolean through setVisibleOrGone.
 */
package se.elvivel.android.ui.main

import se.mitarix.utils.setVisibleOrGone

internal class MainActivitySubscribeLiveData15(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as Boolean
        activity.viewBinding.loaderProgressBar.setVisibleOrGone(t)
    }
}
