package se.elvivel.android.ui.reminder

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import se.mitarix.utils.AppSP
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.MessageAndChatFlow
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatview.ActionMenuChatFactory
import se.elvivel.android.ui.favorite.BaseMessageListViewModel

class RemindersViewModel(
    val remindersModule: RemindersModule,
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

    /**
     * The messages that have a reminder, each with its chat; every list also updates the empty
     * state and sends a pending selection notice (ListRemindersCollector).
     */
    fun getListRemindersLiveData(): LiveData<List<Repository.MessageAndChatData>> =
        ListRemindersFlow(
            MessageAndChatFlow(repository.database.mainDao().observeReminderMessages(), repository.currentUser),
            this
        ).asLiveData()
}
