/*
 * Builds a CertificatesViewModel for Koin from two dependencies found in the resolving scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.certificate.CertificatesRepository
import se.elvivel.android.ui.certificate.CertificatesViewModel

internal class CertificatesViewModelDefinition : Function2<Scope, ParametersHolder, CertificatesViewModel> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): CertificatesViewModel {
        // The arguments are resolved left to right, the repository first and then StatsModule; if
        // the scope has no definition for either type, get throws and no view model is built.
        return CertificatesViewModel(scope.get<CertificatesRepository>(), scope.get<StatsModule>())
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, CertificatesViewModel> = CertificatesViewModelDefinition()
    }
}
