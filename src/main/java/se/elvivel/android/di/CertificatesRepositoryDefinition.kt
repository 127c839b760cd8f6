/*
 * Koin definition function that builds a CertificatesRepository from the main DAO of the resolved
 * StDb plus four more dependencies resolved by type; passed parameters are not used.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.db.StDb
import se.elvivel.android.ui.certificate.CertificatesRepository

internal object CertificatesRepositoryDefinition : Function2<Scope, ParametersHolder, CertificatesRepository> {
    override fun invoke(scope: Scope, holder: ParametersHolder): CertificatesRepository {
        return CertificatesRepository(
            scope.get<StDb>().mainDao,
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
