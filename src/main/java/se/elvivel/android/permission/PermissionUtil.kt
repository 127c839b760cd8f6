/*
 * Asks the package manager whether this app's own package holds one named permission, and is true
 * only for PERMISSION_GRANTED.
 */
package se.elvivel.android.permission

import android.content.Context
import android.content.pm.PackageManager

object PermissionUtil {

    fun hasPermission(
        context: Context,
        permission: String
    ): Boolean {
        return context.packageManager.checkPermission(
            permission,
            context.packageName
        ) == PackageManager.PERMISSION_GRANTED
    }
}
