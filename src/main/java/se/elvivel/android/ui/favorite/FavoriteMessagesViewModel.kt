/*
 * Specializes the message-list state for favourite messages by hiding pin and unpin from the
 * actions menu. The favourites list comes from the local database's favourite-message stream,
 * wrapped in FavoritesFlow so that each list also updates empty state and pending notices.
 * onCreated starts a server refresh in viewModelScope, so the refresh is cancelled with the view
 * model.
 */
package se.elvivel.android.ui.favorite

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.AppSP
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.MessageAndChatFlow
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatview.ActionMenuChatFactory
import se.elvivel.android.ui.chatview.ActionMenuChatFactory.ActionsMenuData

class FavoriteMessagesViewModel(
    appSp: AppSP,
    featureGate: FeatureGate,
    repository: Repository,
    actionMenuChatFactory: ActionMenuChatFactory
) : BaseMessageListViewModel(appSp, featureGate, repository, actionMenuChatFactory) {

    override fun configureActionsMenu(data: ActionsMenuData) {
        data.showPinMessage = false
        data.showUnpinMessage = false
    }

    /**
     * Each call builds a new flow and LiveData, and asLiveData collects the flow only while the
     * LiveData has active observers.
     */
    fun getFavorites(): LiveData<List<Repository.MessageAndChatData>> =
        FavoritesFlow(
            MessageAndChatFlow(repository.database.mainDao().observeFavouriteMessages(), repository.currentUser),
            this
        ).asLiveData()

    /**
     * Fetches the favourites from the server once, when the screen is first created.
     */
    fun onCreated() {
        viewModelScope.launch { OnCreatedAction(this@FavoriteMessagesViewModel).run() }
    }

}
