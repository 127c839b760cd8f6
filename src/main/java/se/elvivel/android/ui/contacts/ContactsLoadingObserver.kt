/*
 * Shows the loader and hides the contact list while loading is true, and does the reverse when it
 * is false, so only one of them is visible.
 */
package se.elvivel.android.ui.contacts

import se.mitarix.utils.setVisibleOrGone

class ContactsLoadingObserver(
    val activity: ContactsActivity,
) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        val viewBinding = activity.viewBinding
        viewBinding.loaderProgressBar.setVisibleOrGone(loading)
        val viewBinding2 = activity.viewBinding
        viewBinding2.contactsList.setVisibleOrGone(loading.not())
    }
}
