/*
 * Receives the certificate of a tapped row in CertificatesAdapter.
 */
package se.elvivel.android.ui.certificate

interface CertificatesClickListener {

    fun onCertificateClicked(certificate: Certificate)
}
