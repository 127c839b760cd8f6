package se.elvivel.android.ui.qr.base

import android.view.View
import androidx.fragment.app.Fragment
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.permission.PermissionRequestListener

/**
 * Runs action once the permission group is granted; the fragment asks for it first when needed and
 * passes its results on to the group.
 */
internal class PermissionClickListener(
    private val fragment: Fragment,
    private val permission: PermissionGroup,
    private val action: () -> Unit
) : View.OnClickListener {

    override fun onClick(v: View?) {
        permission.requestFromFragment(fragment, object : PermissionRequestListener {
            override fun onGranted() {
                action()
            }

            override fun onPermanentlyDenied() {
            }

            override fun onDenied() {
                fragment.activity?.showToastResId(R.string.generic_invalid_permission)
            }
        })
    }
}
