/*
 * Builds a StickerRepository from six dependencies resolved from the scope by parameter type. It
 * also takes the mainDao read from the resolved StDb.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.db.StDb
import se.elvivel.android.repository.StickerRepository

internal object StickerRepositoryDefinition : Function2<Scope, ParametersHolder, StickerRepository> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): StickerRepository {
    // mainDao is the only argument not looked up by its own type.
    return StickerRepository(serviceApi = scope.get(),mainDao = scope.get<StDb>().mainDao,transactionExecutor = scope.get(),purchaseManager = scope.get(),playServicesUtility = scope.get(),exceptionReporter = scope.get(),appPreferences = scope.get())
  }
}
