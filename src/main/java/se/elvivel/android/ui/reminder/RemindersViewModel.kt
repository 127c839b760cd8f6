package se.elvivel.android.ui.reminder

import se.mitarix.utils.AppSP
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatview.ActionMenuChatFactory
import se.elvivel.android.ui.favorite.BaseMessageListViewModel

class RemindersViewModel(
    val _repository: RemindersModule,
    featureGate: FeatureGate,
    repository: Repository,
    actionMenuFactory: ActionMenuChatFactory,
    appSp: AppSP
) : BaseMessageListViewModel(appSp, featureGate, repository, actionMenuFactory) {


    /**
     * Pin and unpin actions are turned off for every message shown in the reminders list.
     */
    override fun configureActionsMenu(data: ActionMenuChatFactory.ActionsMenuData) {
        data.showPinMessage = false
        data.showUnpinMessage = false
    }
}
