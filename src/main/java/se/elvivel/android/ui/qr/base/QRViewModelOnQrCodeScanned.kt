/*
 * Callback that clears lastScannedCode, so the camera handles codes again.
 */
package se.elvivel.android.ui.qr.base

internal class QRViewModelOnQrCodeScanned(private val viewModel: QRViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.lastScannedCode = ""
    }

}
