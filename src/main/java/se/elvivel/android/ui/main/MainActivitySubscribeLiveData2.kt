/*
 * Shows or hides the bottom navigation from each observed Boolean; setting isVisible to false
 * makes the view GONE, so it stops taking layout space.
 */
package se.elvivel.android.ui.main

import androidx.core.view.isVisible

internal class MainActivitySubscribeLiveData2(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as Boolean
        activity.viewBinding.bottomNavigation.isVisible = t
    }
}
