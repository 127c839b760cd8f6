/*
 * A LinearLayout holding a MaterialToolbar, an offline warning and a progress bar, which
 * setConnectionStatus updates from the WssStatus passed in.
 */
package se.elvivel.android.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.android.material.appbar.MaterialToolbar
import se.elvivel.android.communication.WssStatus
import se.elvivel.android.databinding.ViewInboxToolbarBinding

class InboxToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val viewBinding = ViewInboxToolbarBinding.inflate(LayoutInflater.from(context), this, true)
    val toolbarView: MaterialToolbar get() = viewBinding.materialToolbar

    /**
     * CONNECTED shows a full bar, OFFLINE and DISCONNECTED show an empty bar, and any other status
     * spins.
     */
    fun setConnectionStatus(status: WssStatus) {
        when (status) {
            WssStatus.CONNECTED -> {
                // isGone hides the warning without keeping its space.
                viewBinding.offlineWarning.isGone = true
                viewBinding.indeterminate.apply {
                    // Indeterminate mode must be turned off first, because ProgressBar ignores
                    // setProgress while it is indeterminate.
                    isIndeterminate = false
                    setProgress(100)
                }
            }
            WssStatus.OFFLINE, WssStatus.DISCONNECTED -> {
                // Only OFFLINE shows the warning. DISCONNECTED has the same empty bar but no warning.
                viewBinding.offlineWarning.isVisible = (status == WssStatus.OFFLINE)
                viewBinding.indeterminate.apply {
                    isIndeterminate = false
                    setProgress(0)
                }
            }
            else -> {
                viewBinding.offlineWarning.isGone = true
                // Only switches to indeterminate mode; the last progress value is left in place.
                viewBinding.indeterminate.isIndeterminate = true
            }
        }
    }
}
