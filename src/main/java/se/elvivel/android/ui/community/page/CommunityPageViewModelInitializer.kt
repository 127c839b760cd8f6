/*
 * Supplies the community page view model by resolving it through Koin against the activity's
 * ViewModelStore, creation extras and Koin scope, so repeated calls on one activity's store get
 * back the same retained instance.
 */
package se.elvivel.android.ui.community.page

import androidx.activity.ComponentActivity

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.androidx.viewmodel.resolveViewModel

@OptIn(KoinInternalApi::class)
class CommunityPageViewModelInitializer(private val activity: ComponentActivity) : () -> CommunityPageViewModel {
    override fun invoke(): CommunityPageViewModel =
        resolveViewModel(
            CommunityPageViewModel::class,
            viewModelStore = activity.viewModelStore,
            extras = activity.defaultViewModelCreationExtras,
            scope = activity.getKoinScope()
        )
}
