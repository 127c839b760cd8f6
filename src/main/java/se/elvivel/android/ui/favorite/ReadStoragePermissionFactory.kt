/*
 * Builds a permission group for reading external storage, tied to the fragment's host activity.
 */
package se.elvivel.android.ui.favorite

import android.Manifest
import se.elvivel.android.permission.PermissionGroup

internal class ReadStoragePermissionFactory(
    private val fragment: BaseMessageListFragment) : () -> PermissionGroup {

    override fun invoke(): PermissionGroup {
        // Each call creates a new group with request code 12.
        return PermissionGroup(
            activity = fragment.requireActivity(),
            requestCode = 12,
            permissions = listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        )
    }

}
