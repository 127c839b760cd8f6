/*
 * A factory function that builds, on every call, a permission group requesting write access to
 * external storage for the fragment's activity.
 */
package se.elvivel.android.ui.favorite

import android.Manifest
import se.elvivel.android.permission.PermissionGroup

internal class WriteStoragePermissionFactory(
    private val fragment: BaseMessageListFragment,
) : () -> PermissionGroup {
    override fun invoke(): PermissionGroup {
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // must run while attached.
        return PermissionGroup(
            fragment.requireActivity(),
            13,
            listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        )
    }
}
