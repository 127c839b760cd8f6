/*
 * Shows the loader progress bar while the observed value is true and sets it gone otherwise.
 */
package se.elvivel.android.ui.main

import se.mitarix.utils.setVisibleOrGone

internal class SubscribeLiveData69(val activity: MainActivity) : Function1<Boolean, Unit> {
    override fun invoke(show: Boolean) {
        activity.viewBinding.loaderProgressBar.setVisibleOrGone(show)
    }

}
