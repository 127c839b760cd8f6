/*
 * Returns the FirebaseLinkViewModel that Koin resolves for the given activity. Resolution waits
 * until the function is invoked.
 */
package se.elvivel.android.ui.chatview

import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel
import se.elvivel.android.ui.inbox.FirebaseLinkViewModel

/** Resolves the FirebaseLinkViewModel from the activity's Koin scope. */
internal class FirebaseLinkViewModelFactory(
    private val activity: ComponentActivity,
) : () -> FirebaseLinkViewModel {
    override fun invoke() = activity.getViewModel<FirebaseLinkViewModel>()
}
