/*
 * Confirms completion with a toast and then a short vibration, choosing the vibration call by
 * platform version.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import se.elvivel.android.R
import se.mitarix.utils.showToastResId

internal class GroupFullObserver(
    private val activity: GroupSettingsActivity,
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        activity.showToastResId(R.string.group_settings_done)

        // On API 26 and above, the waveform runs 50 ms at amplitude 255, then 50 ms at 0 (silent),
        // then 50 ms at 255.
        var timings = longArrayOf(50, 50, 50)
        var amplitudes = intArrayOf(255, 0, 255)
        var vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        when {
            // A repeat index of -1 plays the pattern once instead of looping.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> vibrator.vibrate(
                VibrationEffect.createWaveform(timings, amplitudes, -1)
            )
            else -> vibrator.vibrate(timings, -1)
        }
    }
}
