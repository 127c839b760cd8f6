/*
 * Holds an AppSP instance that Koin injects lazily on first access.
 */
package se.elvivel.android.ui.qr

import org.koin.java.KoinJavaComponent
import se.mitarix.utils.AppSP

class QrCodeInfoDialog {
    val appSettings: AppSP by KoinJavaComponent.inject(AppSP::class.java)

    companion object
}
