/*
 * Wraps one runtime-permission request for an activity. The constructor rewrites the given list
 * for the running API level, and every check and request uses that rewritten list. Callers start
 * with request or requestFromFragment, which store the listener. The host must then forward its
 * onRequestPermissionsResult here, where a matching request code is turned into one or more
 * listener callbacks.
 */
package se.elvivel.android.permission

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionGroup(
    private val activity: Activity,
    private val requestCode: Int,
    private val permissions: List<String>
) {

    /**
     * Example: on API 33 or later, [READ_EXTERNAL_STORAGE, CAMERA] becomes [READ_MEDIA_IMAGES,
     * READ_MEDIA_VIDEO, CAMERA].
     */
    private val pendingPermissions = mutableListOf<String>()
    /**
     * Set only by request and requestFromFragment, so results of requestAlways reach whichever
     * listener was stored last, or none.
     */
    private var listener: PermissionRequestListener? = null

    init {
        permissions.forEach {
            when {
                it == WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> {
                    // From Android 10, WRITE_EXTERNAL_STORAGE is not required anymore
                }

                // From API 33, broad storage read is split into per-media permissions, so both
                // image and video access are asked for.
                it == READ_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                    pendingPermissions.add(READ_MEDIA_IMAGES)
                    pendingPermissions.add(READ_MEDIA_VIDEO)
                }

                else -> pendingPermissions.add(it)
            }
        }
    }

    /**
     * Checks the mapped list, not the original one. True when any permission is neither granted
     * nor flagged for a rationale. An empty list gives false.
     */
    fun isPermanentlyDenied(): Boolean {
        return pendingPermissions.isNotEmpty() &&
            pendingPermissions.any { permission ->
                val alreadyRequested = ContextCompat.checkSelfPermission(
                    activity,
                    permission
                ) == PackageManager.PERMISSION_GRANTED
                // Same check as activity.shouldShowRequestPermissionRationale(permission)
                (alreadyRequested ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)).not()
            }
    }

    /**
     * Also checks the mapped list. An empty list gives true.
     */
    fun isGranted(): Boolean {
        return pendingPermissions.all { permission ->
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Results carrying any other request code are ignored, so several groups can share one
     * forwarding host.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == this.requestCode) {
            when {
                // An empty result array means the request was interrupted, and it is reported as a
                // plain denial.
                grantResults.isEmpty() -> {
                    listener?.onDenied()
                }

                grantResults.any { it != PackageManager.PERMISSION_GRANTED } -> {
                    // On permanent denial the listener gets onPermanentlyDenied and then onDenied
                    // as well, so onDenied must not undo what the first callback did.
                    if (isPermanentlyDenied()) {
                        listener?.onPermanentlyDenied()
                    }
                    listener?.onDenied()
                }

                else -> listener?.onGranted()
            }
        }
    }

    fun request(listener: PermissionRequestListener) {
        this.listener = listener
        // With nothing left to ask for, such as a list holding only WRITE_EXTERNAL_STORAGE on
        // Android 10 or later, success is reported at once without a system call.
        if (pendingPermissions.isEmpty()) {
            listener.onGranted()
        } else {
            ActivityCompat.requestPermissions(
                activity,
                pendingPermissions.toTypedArray(),
                requestCode
            )
        }
    }

    /**
     * Asks for the permissions whatever the earlier answers were; where the system wants a
     * rationale, the rationale text is shown first and the request follows its OK button.
     */
    fun requestAlways(rationaleResId: Int) {
        if (pendingPermissions.isEmpty() || isGranted()) return
        val needsRationale = pendingPermissions.any {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }
        if (needsRationale) {
            AlertDialog.Builder(activity)
                .setMessage(rationaleResId)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    ActivityCompat.requestPermissions(activity, pendingPermissions.toTypedArray(), requestCode)
                }
                .show()
        } else {
            ActivityCompat.requestPermissions(activity, pendingPermissions.toTypedArray(), requestCode)
        }
    }

    fun requestFromFragment(fragment: Fragment, listener: PermissionRequestListener) {
        this.listener = listener
        if (pendingPermissions.isEmpty()) {
            listener.onGranted()
        } else {
            // The result arrives in the fragment's own onRequestPermissionsResult, which must
            // forward it here.
            fragment.requestPermissions(pendingPermissions.toTypedArray(), requestCode)
        }
    }
}
