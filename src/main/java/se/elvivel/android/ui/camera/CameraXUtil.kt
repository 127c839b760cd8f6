/*
 * Decides whether the device's cameras support camera2 above the legacy hardware level.
 * isCamera2Supported reads each camera's hardware level through the platform camera manager and
 * folds them into one level. For each camera it keeps the lower of the running level and that
 * camera's level by walking an ordered list from legacy upward. A legacy or missing level, or a
 * camera access failure, answers false.
 */
package se.elvivel.android.ui.camera

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
import android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3
import android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL
import android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
import android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
import android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED
import android.os.Build
import androidx.camera.camera2.internal.compat.CameraManagerCompat
import androidx.camera.core.impl.utils.MainThreadAsyncHandler

/**
 * This class contains util functions to check camera2 is supported or not.
 */

object CameraXUtil {
    // Camera hardware levels in the order they are matched.
    private val HARDWARE_LEVEL_PRIORITY_BASE =
        intArrayOf(
            INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
            INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
            INFO_SUPPORTED_HARDWARE_LEVEL_FULL
        )

    /**
     * Level 3 exists from API 24, so it tops this list.
     */
    private val HARDWARE_LEVEL_PRIORITY_API24 =
        intArrayOf(
            INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
            INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
            INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
            INFO_SUPPORTED_HARDWARE_LEVEL_3
        )

    /**
     * From API 28 the external level is ranked between limited and full.
     */
    private val HARDWARE_LEVEL_PRIORITY_API28 =
        intArrayOf(
            INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
            INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
            INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL,
            INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
            INFO_SUPPORTED_HARDWARE_LEVEL_3
        )

    /**
     * Example on API 28: the running level starts at level 3, a full camera lowers it to full,
     * then a limited camera lowers it to limited, so the result is true. With no cameras the loop
     * never runs, and the starting level gives true.
     */
    fun isCamera2Supported(context: Context): Boolean {
        val manager = CameraManagerCompat.from(
            context,
            MainThreadAsyncHandler.getInstance()
        ).unwrap()

        // Starting level before any camera has been checked.
        var supportedHardwareLevel =
            if (Build.VERSION.SDK_INT >= 24) INFO_SUPPORTED_HARDWARE_LEVEL_3 else INFO_SUPPORTED_HARDWARE_LEVEL_FULL
        try {
            for (cameraId in manager.cameraIdList) {
                val characteristics =
                    manager.getCameraCharacteristics(cameraId)
                val level = characteristics.get(INFO_SUPPORTED_HARDWARE_LEVEL)
                if (level == null || level == INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    // One legacy conforming device means all devices are legacy.
                    return false
                }
                // The list is picked by API level so it holds the starting level and the levels
                // that API defines.
                var preferredHardwareLevels = HARDWARE_LEVEL_PRIORITY_BASE

                if (Build.VERSION.SDK_INT >= 28) {
                    preferredHardwareLevels = HARDWARE_LEVEL_PRIORITY_API28
                } else if (Build.VERSION.SDK_INT >= 24) {
                    preferredHardwareLevels = HARDWARE_LEVEL_PRIORITY_API24
                }

                // Take the first level in the list that matches the current
                // level or this camera's level; legacy if none does.
                var matchedLevel = INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                for (hardwareLevel in preferredHardwareLevels) {
                    if (supportedHardwareLevel == hardwareLevel || level == hardwareLevel) {
                        matchedLevel = hardwareLevel
                        break
                    }
                }
                // matchedLevel stays legacy only if neither level is in the list, which makes the
                // final check return false.
                supportedHardwareLevel = matchedLevel
            }
            return supportedHardwareLevel != INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
        } catch (e: CameraAccessException) {
            // Assume failure means camera2 isn't supported
            return false
        }
    }
}
