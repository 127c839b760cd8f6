/*
 * Callbacks through which PermissionGroup reports a request's outcome.
 */
package se.elvivel.android.permission

interface PermissionRequestListener {
    fun onGranted()

    fun onPermanentlyDenied()

    fun onDenied()
}
