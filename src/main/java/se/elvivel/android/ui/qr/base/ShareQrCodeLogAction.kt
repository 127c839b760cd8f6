/*
 * Click action that logs a personal or group share event, depending on whether the view model has
 * a current chat, then posts the share event that the fragment observes.
 */
package se.elvivel.android.ui.qr.base

import se.mitarix.utils.livedata.postEmptyEvent

internal class ShareQrCodeLogAction(private val fragment: QRCodeFragment) : () -> Unit {
    override fun invoke() {
        with(fragment.viewModel) {
            if (currentChat == null) {
                statsModule.logEvent("share_personal_qrcode")
                shareQrCodeLiveData.postEmptyEvent()

            } else {
                statsModule.logEvent("share_group_qrcode")
                shareQrCodeLiveData.postEmptyEvent()
            }
        }
    }
}
