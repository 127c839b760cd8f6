/*
 * Creates a MemberOptionViewModel with resources, the feature gate and the repository, all taken
 * from the Koin scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.chatsettings.groupmembers.MemberOptionViewModel

/**
 * The arguments run resources, feature gate, repository, which differs from the import order; the
 * order must follow the constructor's parameter list.
 */
internal val memberOptionViewModelFactory = { scope: Scope, params: ParametersHolder ->
    MemberOptionViewModel(
        scope.get<ResourceProvider>(),
        scope.get<FeatureGate>(),
        scope.get<Repository>()
    )
}
