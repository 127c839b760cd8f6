/*
 * Wires SyncBasicData for Koin from the Android application plus sixteen collaborators resolved
 * from the scope. These include the repositories, the service API, the server endpoint, the
 * WssClient, FeatureGate, the FCM token provider, the exception reporter and the
 * AfterLoginController. invoke ignores its injection parameters.
 */
package se.elvivel.android.di


import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.app.FeatureGate
import se.elvivel.android.communication.SyncBasicData
import se.elvivel.android.communication.WssClient
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.notifications.fcm.FcmTokenProvider
import se.elvivel.android.domain.ServerEndpoint
import se.elvivel.android.phonebook.PhonebookChatsSyncHelper
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AfterLoginController
import se.elvivel.android.repository.AiPersonasRepository
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.BlockUserRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.ui.certificate.CertificatesRepository

/**
 * A class rather than a lambda, so the definition has a name and a single shared instance in the
 * companion.
 */
internal class SyncBasicDataDefinition : Function2<Scope, ParametersHolder, SyncBasicData> {
    /**
     * Arguments resolve from top to bottom. androidApplication() runs first, then each scope.get
     * in turn, so a missing binding stops construction at that argument and the dependencies
     * listed after it are never requested. Because every argument is named, reordering the lines
     * only changes that resolution order, not which constructor parameter receives which value.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) =
        SyncBasicData(
            application = scope.androidApplication(),
            repository = scope.get<Repository>(),
            appConfigSyncRepository = scope.get<AppConfigSyncRepository>(),
            statsModule = scope.get<StatsModule>(),
            serverEndpoint = scope.get<ServerEndpoint>(),
            featureGate = scope.get<FeatureGate>(),
            supertextServiceApi = scope.get<SupertextServiceApi>(),
            stickerRepository = scope.get<StickerRepository>(),
            wssClient = scope.get<WssClient>(),
            exceptionReporter = scope.get<ExceptionReporter>(),
            blockUserRepository = scope.get<BlockUserRepository>(),
            afterLoginController = scope.get<AfterLoginController>(),
            fcmTokenProvider = scope.get<FcmTokenProvider>(),
            communityRepository = scope.get<CommunityRepository>(),
            aiPersonasRepository = scope.get<AiPersonasRepository>(),
            phonebookChatsSyncHelper = scope.get<PhonebookChatsSyncHelper>(),
            certificatesRepository = scope.get<CertificatesRepository>(),
        )

    companion object {
        // Built once when the companion loads; invoke keeps no fields, so this single object can
        // serve every resolution.
        val instance: Function2<Scope, ParametersHolder, SyncBasicData> = SyncBasicDataDefinition()
    }
}
