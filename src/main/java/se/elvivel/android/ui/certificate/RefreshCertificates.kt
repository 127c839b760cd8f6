/*
 * Asks the repository to update its certificate list, suspending until that call returns.
 */
package se.elvivel.android.ui.certificate

suspend fun refreshCertificates(viewModel: CertificatesViewModel) {
    viewModel.repository.updateCertificatesList()
}
