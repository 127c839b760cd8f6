package se.elvivel.android.ui.favorite

import se.mitarix.utils.AppSP
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatview.ActionMenuChatFactory
import se.elvivel.android.ui.chatview.ActionMenuChatFactory.ActionsMenuData

class FavoriteMessagesViewModel(
    appSp: AppSP,
    featureGate: FeatureGate,
    repository: Repository,
    actionMenuChatFactory: ActionMenuChatFactory
) : BaseMessageListViewModel(appSp, featureGate, repository, actionMenuChatFactory) {

    /**
     * Favorites hide both pin and unpin. This runs after the base defaults and before the menu
     * event is sent.
     */
    override fun configureActionsMenu(data: ActionsMenuData) {
        data.showPinMessage = false
        data.showUnpinMessage = false
    }

}
