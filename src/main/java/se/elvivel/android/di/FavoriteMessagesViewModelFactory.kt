package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.mitarix.utils.AppSP
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatview.ActionMenuChatFactory
import se.elvivel.android.ui.favorite.FavoriteMessagesViewModel

// Registered with viewModel in supertextKoinModule.
val FavoriteMessagesViewModel: Definition<FavoriteMessagesViewModel> = {
    val repository: Repository = get()
    val gate: FeatureGate = get()
    val factory: ActionMenuChatFactory = get()
    val sp: AppSP = get()

    FavoriteMessagesViewModel(sp, gate, repository, factory)
}
