/*
 * Declares a Koin module that registers app-wide singletons and the inbox view model. Each get()
 * is resolved by parameter type from whatever modules are loaded alongside this one. Because
 * single definitions are created lazily, a missing binding fails only when that object is first
 * requested.
 */
package se.elvivel.android.di

import androidx.lifecycle.ProcessLifecycleOwner
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import se.mitarix.utils.AppSP
import se.elvivel.android.app.AppStatus
import se.elvivel.android.communication.model.CommunitySimulatedData
import se.elvivel.android.db.StDb
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.marketing.MarketingRepository
import se.elvivel.android.player.MessageAudioPlayer
import se.elvivel.android.repository.BuildVersionReader
import se.elvivel.android.repository.CompetitionRepository
import se.elvivel.android.repository.DbTransactionExecutor
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.HybridMessagingRepository
import se.elvivel.android.repository.NewChannelMemberController
import se.elvivel.android.ui.appsettings.ThemeHelper
import se.elvivel.android.ui.inbox.InboxViewModel

val supertextKoinModule = module {
    single { AppSP(androidContext()) }

    // The player receives the process-wide lifecycle owner rather than an activity's, matching the
    // lifetime of its single shared instance.
    single {
        MessageAudioPlayer(
            androidContext(),
            get(),
            get(),
            ProcessLifecycleOwner.get()
        )
    }

    // Every consumer shares one AppStatus whose chatId starts as ChatID(0L) until other code sets
    // it.
    single {
        AppStatus()
            .also { it.chatId = ChatID(0L) }
    }

    // The DAO is taken from the StDb instance instead of being resolved by its own type, so StDb
    // must be bound in a loaded module.
    single {
        FirebaseDynamicLinkHandler(
            androidContext(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get<StDb>().mainDao,
        )
    }

    single { CommunitySimulatedData(get()) }

    single { DbTransactionExecutor(get()) }

    single { ThemeHelper(get(), get()) }

    single { BuildVersionReader() }

    single {
        CompetitionRepository(
            get(),
            get(),
            get(),
            get<StDb>().mainDao,
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }

    single { NewChannelMemberController() }

    single {
        MarketingRepository(
            androidContext(),
            get(),
            get(),
            get(),
        )
    }

    single {
        HybridMessagingRepository(
            get(),
            get(),
        )
    }

    // viewModel gives each owner its own instance. The 24 get() calls are matched to the
    // constructor by type, so adding a parameter needs another get().
    viewModel {
        InboxViewModel(
            get(), get(), get(), get(), get(), get(), get(), get(), get(),
            get(), get(), get(), get(), get(), get(), get(), get(), get(),
            get(), get(), get(), get(), get(), get(),
        )
    }
}
