package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.PlayServicesUtility

internal object PlayServicesUtilityDefinition : Function2<Scope, ParametersHolder, PlayServicesUtility> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): PlayServicesUtility {
    // androidApplication() throws unless the Koin application was started with an Android context.
    return PlayServicesUtility(application = scope.androidApplication(),appSp = scope.get())
  }
}
