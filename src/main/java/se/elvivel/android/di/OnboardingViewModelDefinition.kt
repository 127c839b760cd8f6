/*
 * Assembles OnboardingViewModel for Koin out of sixteen dependencies drawn from the calling scope,
 * the most of any of these definitions. The lambda runs whenever Koin is asked for this view
 * model, and each get resolves one constructor argument by type. All sixteen types must therefore
 * be registered before the view model is first requested.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.mitarix.utils.TimerProvider
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.app.UpdateOldAppManager
import se.elvivel.android.communication.SyncBasicData
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher
import se.elvivel.android.domain.ServerEndpoint
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.PinSMSModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.onboarding.OnboardingRepository
import se.elvivel.android.ui.onboarding.OnboardingViewModel
import se.elvivel.android.util.SimCardModule
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Kotlin evaluates these get calls left to right, so a failing lookup stops construction before
 * any later type is resolved.
 */
internal val OnboardingViewModelDefinition: Function2<Scope, ParametersHolder, OnboardingViewModel> = { module, definition ->
    OnboardingViewModel(module.get<SyncBasicData>(), module.get<SimCardModule>(), module.get<ConnectivityWatcher>(), module.get<StatsModule>(), module.get<ServerEndpoint>(), module.get<OnboardingRepository>(), module.get<AppConfigSyncRepository>(), module.get<CurrentUser>(), module.get<ExceptionReporter>(), module.get<TimerProvider>(), module.get<LocaleUtils>(), module.get<PlayServicesUtility>(), module.get<UpdateOldAppManager>(), module.get<PinSMSModule>(), module.get<FeatureGate>(), module.get<Repository>())
}
